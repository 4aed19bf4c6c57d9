/*
 * Wraps one start element into an ExtraParamItem that carries its qryEvent, its qryField and its
 * "value" attribute as caption; ObjectTag's endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.ExtraParamItem;

import org.xml.sax.Attributes;

public class ExtraParamTag extends ObjectTag {

    public ExtraParamTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // No attribute is compared or parsed, so absent ones just become null without throwing.
        data = new ExtraParamItem();
        ((ExtraParamItem)data).setQryEvent(attrs.getValue("qryEvent"));
        ((ExtraParamItem)data).setQryField(attrs.getValue("qryField"));
        ((ExtraParamItem)data).setCaption(attrs.getValue("value"));
        return "";
    }
}
