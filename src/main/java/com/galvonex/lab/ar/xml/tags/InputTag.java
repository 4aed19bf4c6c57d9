/*
 * Turns one start element into an InputField: "example" becomes its name, "numeric" equal to "Y"
 * sets enabled, and "limit" gives the number.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.InputField;

import org.xml.sax.Attributes;

public class InputTag extends ObjectTag {

    public InputTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // "required" and "numeric" are compared with equals, so either one being absent throws
        // NullPointerException.
        data = new InputField();
        ((InputField)data).setQryEvent(attrs.getValue("qryEvent"));
        ((InputField)data).setQryField(attrs.getValue("qryField"));
        ((InputField)data).setShowName(attrs.getValue("showname"));
        ((InputField)data).setRequired(attrs.getValue("required").equals("Y"));
        ((InputField)data).setName(attrs.getValue("example"));
        ((InputField)data).setEnabled(attrs.getValue("numeric").equals("Y"));
        // A missing or non-integer "limit" such as "ten" is caught and stored as 0, unlike
        // RangeTag and LimitTag, where a bad number escapes.
        try {
            ((InputField)data).setNumber(Integer.parseInt(attrs.getValue("limit")));
        } catch (Exception ex) {
            ((InputField)data).setNumber(0);
        }
        return "";
    }
}
