/*
 * Fills an InfoItem from one start element; it is stored in the MenuNode content field, so it is a
 * MenuNode subtype. ContainerTag's endTag names it and addChild attaches fields. The returned id
 * is blanked when the Android app version is negative.
 */
package com.galvonex.lab.ar.xml.tags;

import com.galvonex.lab.ar.model.InfoItem;

import org.xml.sax.Attributes;

public class InfoTag extends ContainerTag
{
    public InfoTag() {
        closed = true;
    }

    public String startTag(Attributes attrs)
    {
        if (!closed)
            throw throwException("Element is not closed. startTag() must be closed with endTag()");
        closed = !closed;
        // Attributes land on generically named setters, e.g. "ftColor" on hint and "bgColor" on
        // footer.
        content = new InfoItem();
        ((InfoItem)content).setId(attrs.getValue("id"));
        ((InfoItem)content).setNodeType(attrs.getValue("qryType"));
        ((InfoItem)content).setSid(attrs.getValue("sid"));
        ((InfoItem)content).setLabel(attrs.getValue("infoStyle"));

        ((InfoItem)content).setImageUrl(attrs.getValue("searchScope"));

        ((InfoItem)content).setNodeId(attrs.getValue("index"));

        ((InfoItem)content).setDetail(attrs.getValue("para"));

        ((InfoItem)content).setHint(attrs.getValue("ftColor"));

        ((InfoItem)content).setFooter(attrs.getValue("bgColor"));

        ((InfoItem)content).setKeyword(attrs.getValue("checkPk"));

        // The version is kept in summary, and a missing or empty value becomes "0.0", which parses
        // and is not negative.
        String appVerAndroid = attrs.getValue("AppVer_Android");
        if ((appVerAndroid == null) || (appVerAndroid.equals("")))
            ((InfoItem)content).setSummary("0.0");
        else ((InfoItem)content).setSummary(appVerAndroid);
        // A negative app version clears the id of this item
        try {
            // Example: "-2.5" parses below zero and clears the id, so startTag returns "". "1.2.3"
            // throws NumberFormatException, which is printed, and the id is kept.
            if (Double.parseDouble(((InfoItem)content).getSummary()) < 0.0D)
                ((InfoItem)content).setId("");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return ((InfoItem)content).getId();
    }
}
