/*
 * Builds an OptionField whose options come from two comma-separated attribute lists paired by
 * position.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.OptionField;

import org.xml.sax.Attributes;

public class SelectTag extends ObjectTag {

    public SelectTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        data = new OptionField();
        ((OptionField)data).setQryEvent(attrs.getValue("qryEvent"));
        ((OptionField)data).setQryField(attrs.getValue("qryField"));
        ((OptionField)data).setShowName(attrs.getValue("showname"));
        ((OptionField)data).setRequired(attrs.getValue("required").equals("Y"));
        // Example: selectItem="Red,Blue" and selectValue="r,b" put Red→r and Blue→b. selectValue
        // needs at least as many entries as selectItem, or the loop throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored; split drops trailing empty
        // entries.
        String[] value1 = attrs.getValue("selectItem").split(",");
        String[] value2 = attrs.getValue("selectValue").split(",");
        for (int i = 0; i < value1.length; i++) {
            ((OptionField)data).putOption(value1[i], value2[i]);
        }
        return "";
    }
}
