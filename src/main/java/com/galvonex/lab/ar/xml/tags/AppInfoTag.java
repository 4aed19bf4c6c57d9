/*
 * Builds a MenuNode from one start element's attributes, and ContainerTag's endTag later names it
 * from the element text. The inherited closed flag makes startTag and endTag alternate. startTag
 * returns the node's id.
 */
package com.galvonex.lab.ar.xml.tags;

import android.util.Log;

import com.galvonex.lab.ar.model.MenuNode;

import org.xml.sax.Attributes;

public class AppInfoTag extends ContainerTag
{
    private static final String TAG = AppInfoTag.class.getSimpleName();

    /**
     * Starts closed so that the first startTag passes the guard.
     */
    public AppInfoTag() {
        closed = true;
    }

    public String startTag(Attributes attrs) {
        // A second startTag before endTag throws here; otherwise the flip below marks the tag
        // open.
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        this.content = new MenuNode();
        this.content.setId(attrs.getValue("id"));
        this.content.setNodeType(attrs.getValue("qryType"));

        this.content.setSid(attrs.getValue("sid"));

        this.content.setLabel(attrs.getValue("infoStyle"));
        this.content.setImageUrl(attrs.getValue("searchScope"));

        this.content.setTag(attrs.getValue("av"));
        // A negative app version clears the id of this item
        try {
            // "av" is parsed as a double: "-1" clears the id, so startTag returns "". A missing
            // value (NullPointerException) or a non-numeric one (NumberFormatException) is logged
            // and the id kept.
            if (Double.parseDouble(this.content.getTag()) < 0.0D) {
                this.content.setId("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "app version can't be parsed to double. value=" + this.content.getTag());
        }

        // The two optional attributes are copied only when present, so their setters are never
        // called with null.
        if (attrs.getValue("extend") != null) {
            this.content.setSubtitle(attrs.getValue("extend"));
        }
        if (attrs.getValue("passValue") != null) {
            this.content.setDataSource(attrs.getValue("passValue"));
        }
        return this.content.getId();
    }
}
