/*
 * Contract for element handlers: startTag takes the attributes, endTag the element text, and
 * addChild attaches children, while the closed flag lets subclasses enforce start/end alternation.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.FormField;

import org.xml.sax.Attributes;

public abstract class BaseTag
{
    protected boolean closed;

    public abstract String startTag(Attributes attrs);

    public abstract FormField endTag(String text);

    public abstract void addChild(String qryEvent, FormField node);

    public abstract String getText();

    // Throws a checked Exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    protected static <T extends Throwable> RuntimeException throwException(String msg) throws T
    {
        // The RuntimeException return type lets callers write "throw throwException(...)" so the
        // compiler sees the path end, while the erased cast lets a checked Exception escape.
        throw (T) new Exception(msg);
    }
}
