/*
 * Captures one start element as a MethodItem holding its "value" and "method" attributes, keyed by
 * qryEvent and qryField; ObjectTag's endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.MethodItem;

import org.xml.sax.Attributes;

public class MethodTag extends ObjectTag {

    public MethodTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Nothing is parsed, so any absent attribute just passes null to its setter.
        data = new MethodItem();
        ((MethodItem)data).setQryEvent(attrs.getValue("qryEvent"));
        ((MethodItem)data).setQryField(attrs.getValue("qryField"));
        ((MethodItem)data).setValue(attrs.getValue("value"));
        ((MethodItem)data).setMethod(attrs.getValue("method"));
        return "";
    }
}
