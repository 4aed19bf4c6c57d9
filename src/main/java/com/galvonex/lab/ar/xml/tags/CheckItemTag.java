/*
 * Creates a CheckItem from one start element's attributes, copying the list-valued ones as raw
 * strings; ObjectTag's endTag returns the item.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.CheckItem;

import org.xml.sax.Attributes;

public class CheckItemTag extends ObjectTag {

    public CheckItemTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // A missing "required" attribute makes getValue return null and equals throw
        // NullPointerException after the tag is already open, so the next startTag throws too;
        // only exactly "Y" sets required.
        data = new CheckItem();
        ((CheckItem)data).setQryEvent(attrs.getValue("qryEvent"));
        ((CheckItem)data).setShowName(attrs.getValue("showname"));
        ((CheckItem)data).setQryField(attrs.getValue("qryField"));
        ((CheckItem)data).setTagList(attrs.getValue("checkItem"));
        ((CheckItem)data).setNameList(attrs.getValue("checkPara"));
        ((CheckItem)data).setCodeList(attrs.getValue("checkValue"));
        ((CheckItem)data).setRequired(attrs.getValue("required").equals("Y"));

        // Returns "" rather than an id, unlike the container tags.
        return "";
    }
}
