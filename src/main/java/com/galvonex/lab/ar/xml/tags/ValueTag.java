/*
 * Records one start element as a LinkNode, with "value" as the caption and "intent" as the type
 * code, keyed by qryEvent and qryField; ObjectTag's endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.LinkNode;

import org.xml.sax.Attributes;

public class ValueTag extends ObjectTag {

    public ValueTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Nothing is parsed or compared, so absent attributes pass null without throwing.
        data = new LinkNode();
        ((LinkNode)data).setQryEvent(attrs.getValue("qryEvent"));
        ((LinkNode)data).setQryField(attrs.getValue("qryField"));
        ((LinkNode)data).setCaption(attrs.getValue("value"));
        ((LinkNode)data).setTypeCode(attrs.getValue("intent"));
        return "";
    }
}
