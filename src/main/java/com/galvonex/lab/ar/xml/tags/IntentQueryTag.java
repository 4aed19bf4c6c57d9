/*
 * Records one start element as a DeviceNode titled with its "intent" attribute and keyed by
 * qryEvent and qryField; ObjectTag's endTag returns it.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.DeviceNode;

import org.xml.sax.Attributes;

public class IntentQueryTag extends ObjectTag {

    public IntentQueryTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // No attribute is parsed or compared, so absent ones become null without throwing.
        data = new DeviceNode();
        ((DeviceNode)data).setQryEvent(attrs.getValue("qryEvent"));
        ((DeviceNode)data).setQryField(attrs.getValue("qryField"));
        ((DeviceNode)data).setTitle(attrs.getValue("intent"));
        return "";
    }
}
