/*
 * Builds a DateTimeField from one start element: "intent" and "positive" fill the two titles, and
 * "negative" fills the description.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.DateTimeField;

import org.xml.sax.Attributes;

public class IntentTag extends ObjectTag {

    public IntentTag() {
        closed = true;
    }

    @Override
    public String startTag(Attributes attrs) {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Only "required" is dereferenced; if it is missing, equals throws NullPointerException
        // with the tag already open, so the next startTag also throws.
        data = new DateTimeField();
        ((DateTimeField)data).setQryEvent(attrs.getValue("qryEvent"));
        ((DateTimeField)data).setShowName(attrs.getValue("showname"));
        ((DateTimeField)data).setQryField(attrs.getValue("qryField"));
        ((DateTimeField)data).setTitle(attrs.getValue("intent"));
        ((DateTimeField)data).setTitle2(attrs.getValue("positive"));
        ((DateTimeField)data).setDescription(attrs.getValue("negative"));
        ((DateTimeField)data).setRequired(attrs.getValue("required").equals("Y"));
        return "";
    }
}
