/*
 * Builds a FormNode for a database-backed selection from one start element; ObjectTag's endTag
 * returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.FormNode;

import org.xml.sax.Attributes;

public class DbSelectTag extends ObjectTag {

    public DbSelectTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // "upper" becomes the page and "lower" the page size. Both go through Integer.parseInt
        // uncaught, so a missing or non-integer value throws NumberFormatException out of
        // startTag, just as a missing "required" throws NullPointerException.
        data = new FormNode();
        ((FormNode)data).setQryEvent(attrs.getValue("qryEvent"));
        ((FormNode)data).setQryField(attrs.getValue("qryField"));
        ((FormNode)data).setShowName(attrs.getValue("showname"));
        ((FormNode)data).setRequired(attrs.getValue("required").equals("Y"));

        ((FormNode)data).setUrl(attrs.getValue("ds"));
        ((FormNode)data).setIds(attrs.getValue("table"));
        ((FormNode)data).setKeys(attrs.getValue("returnField"));
        ((FormNode)data).setExtra(attrs.getValue("fieldName"));
        ((FormNode)data).setHints(attrs.getValue("selectField"));

        ((FormNode)data).setPage(Integer.parseInt(attrs.getValue("upper")));
        ((FormNode)data).setPageSize(Integer.parseInt(attrs.getValue("lower")));
        return "";
    }
}
