/*
 * Copies one start element's database-lookup attributes into a DbQuery through its generic
 * setters, and ObjectTag's endTag hands the query back.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.DbQuery;

import org.xml.sax.Attributes;

public class DbQueryTag extends ObjectTag {

    public DbQueryTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Attributes map to differently named setters: "ds" to url, "table" to ids, "pk" to
        // labels, "fk" to values, "returnField" to keys, "fieldName" to extra, "selectField" to
        // hints, "order" to options. Absent attributes pass null; only a missing "required"
        // throws, on equals.
        data = new DbQuery();
        ((DbQuery)data).setQryEvent(attrs.getValue("qryEvent"));
        ((DbQuery)data).setQryField(attrs.getValue("qryField"));
        ((DbQuery)data).setShowName(attrs.getValue("showname"));
        ((DbQuery)data).setRequired(attrs.getValue("required").equals("Y"));
        ((DbQuery)data).setUrl(attrs.getValue("ds"));
        ((DbQuery)data).setIds(attrs.getValue("table"));
        ((DbQuery)data).setLabels(attrs.getValue("pk"));
        ((DbQuery)data).setValues(attrs.getValue("fk"));
        ((DbQuery)data).setKeys(attrs.getValue("returnField"));
        ((DbQuery)data).setExtra(attrs.getValue("fieldName"));
        ((DbQuery)data).setHints(attrs.getValue("selectField"));
        ((DbQuery)data).setOptions(attrs.getValue("order"));
        // Empty string, since the query carries no id to return.
        return "";
    }
}
