/*
 * Shared end-of-element handling for tags whose subclass startTag fills a MenuNode: endTag names
 * it from the element text, and child fields are attached under a qryEvent key.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.MenuNode;

public abstract class ContainerTag extends BaseTag
{
    protected MenuNode content;

    public FormField endTag(String text)
    {
        // Throws if startTag has not run; afterwards the tag is closed and can start again.
        if (closed)
            throw throwException("Element is not openned. endTag() must be called after startTag()");
        closed = !closed;
        content.setName(text);
        return content;
    }

    public String getText() {
        return content.getId();
    }

    public void addChild(String qryEvent, FormField node) {
        // An empty qryEvent drops the child, and a null one throws NullPointerException.
        if (qryEvent.length() != 0) {
            content.addChild(qryEvent, node);
        }
    }

}
