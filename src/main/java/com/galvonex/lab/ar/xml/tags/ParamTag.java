/*
 * Makes an IndexedNode from one start element, with its "value" attribute as the caption;
 * ObjectTag's endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.IndexedNode;

import org.xml.sax.Attributes;

public class ParamTag extends ObjectTag {

    public ParamTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Reads the same attributes as ExtraParamTag and differs only in the node type; nothing is
        // parsed, so absent attributes become null.
        data = new IndexedNode();
        ((IndexedNode)data).setQryEvent(attrs.getValue("qryEvent"));
        ((IndexedNode)data).setQryField(attrs.getValue("qryField"));
        ((IndexedNode)data).setCaption(attrs.getValue("value"));
        return "";
    }
}
