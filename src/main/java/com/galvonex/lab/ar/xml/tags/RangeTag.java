/*
 * Turns one start element into a numeric FilterField: "lower" and "upper" become its minimum and
 * maximum, "interval" the step, and "unit" the suffix.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.FilterField;

import org.xml.sax.Attributes;

public class RangeTag extends ObjectTag {

    public RangeTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // The three bounds go through Integer.parseInt uncaught: lower="0", upper="100" and
        // interval="5" set 0, 100 and 5, while a missing or decimal value such as "2.5" throws
        // NumberFormatException.
        data = new FilterField();
        ((FilterField)data).setQryEvent(attrs.getValue("qryEvent"));
        ((FilterField)data).setQryField(attrs.getValue("qryField"));
        ((FilterField)data).setShowName(attrs.getValue("showname"));
        ((FilterField)data).setRequired(attrs.getValue("required").equals("Y"));
        ((FilterField)data).setSuffix(attrs.getValue("unit"));
        ((FilterField)data).setMinValue(Integer.parseInt(attrs.getValue("lower")));
        ((FilterField)data).setMaxValue(Integer.parseInt(attrs.getValue("upper")));
        ((FilterField)data).setStep(Integer.parseInt(attrs.getValue("interval")));
        return "";
    }
}
