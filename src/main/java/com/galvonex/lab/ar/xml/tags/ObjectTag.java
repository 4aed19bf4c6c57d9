/*
 * Base for leaf tags that build one AppInfo in data during startTag; endTag ignores the element
 * text and returns data through closeTag.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.FormField;

public abstract class ObjectTag extends BaseTag
{
    protected AppInfo data;

    public FormField endTag(String text)
    {
        return closeTag();
    }

    /**
     * Leaf tags keep no children, so nested fields are dropped.
     */
    public void addChild(String qryEvent, FormField node) {}

    // Text "iPhone" is reported as empty
    public String getText() {
        // Example: the text "iPhone" yields "", while "Android" is returned unchanged.
        return data.getText().equals("iPhone") ? "" : data.getText();
    }

    public FormField closeTag()
    {
        // Throws if called before startTag; afterwards the tag is closed for the next element.
        if (closed)
            throw throwException("Element is not openned. endTag() must be called after startTag()");
        closed = !closed;
        return data;
    }
}
