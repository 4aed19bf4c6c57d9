/*
 * Holds the "para" attribute and the element text of one element without the closed-flag checks
 * the other tags use, and returns null from startTag, endTag and getText.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.FormField;

import org.xml.sax.Attributes;

public class TextTag extends BaseTag
{
    private String target = "";
    private String para = "";

    public TextTag() {}

    public String startTag(Attributes attrs)
    {
        if (attrs != null) {
            // A null attrs keeps the previous para, and a missing attribute stores null, which
            // getPara reports as "".
            para = attrs.getValue("para");
        }
        return null;
    }

    public FormField endTag(String text) {
        // Overwrites any earlier text; getTarget turns null or empty into "".
        target = text;
        return null;
    }

    public void addChild(String qryEvent, FormField node) {}

    public String getText() {
        return null;
    }

    public String getTarget() {
        if ((target == null) || (target.length() == 0)) {
            return "";
        }
        return target;
    }

    public String getPara() {
        if ((para == null) || (para.length() == 0)) {
            return "";
        }
        return para;
    }
}
