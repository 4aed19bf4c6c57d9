/*
 * Creates a LimitItem from one start element, with the "limit" attribute as its count; ObjectTag's
 * endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.LimitItem;

import org.xml.sax.Attributes;

public class LimitTag extends ObjectTag {

    public LimitTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // "limit" goes through Integer.parseInt uncaught: "5" gives a count of 5, while a missing
        // or non-integer value throws NumberFormatException after the tag was marked open.
        data = new LimitItem();
        ((LimitItem)data).setQryEvent(attrs.getValue("qryEvent"));
        ((LimitItem)data).setQryField(attrs.getValue("qryField"));
        ((LimitItem)data).setShowName(attrs.getValue("showname"));
        ((LimitItem)data).setRequired(attrs.getValue("required").equals("Y"));
        ((LimitItem)data).setCount(Integer.parseInt(attrs.getValue("limit")));
        return "";
    }
}
