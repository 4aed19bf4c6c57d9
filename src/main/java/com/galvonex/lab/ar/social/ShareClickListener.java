/*
 * Posts the text typed in the provider's status dialog to a message service when pendingParams
 * type is 3, or to a blog article service otherwise. It builds the service's query fields and has
 * the provider sign them into an OAuth Authorization header. A raw-resource template filled with
 * the user id and text becomes the body of a POST, whose response goes to the provider's
 * authCallback.
 */
package com.galvonex.lab.ar.social;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.FileUtils;

import java.io.IOException;
import java.util.Calendar;

class ShareClickListener implements View.OnClickListener {

    final YahooProvider owner;

    ShareClickListener(YahooProvider instance) {
        owner = instance;
    }

    @Override
    public void onClick(View v) {
        Resources resources = owner.getContext().getResources();
        String text = owner.statusDialog.getText();

        int type = owner.pendingParams.getInt("type");
        String url;
        // Both paths embed owner.guid, so it must be set before a share; type 3 takes the messages
        // path and any other value the articles path.
        if (type == 3) {
            url = "http://wretch.yahooapis.com/v1/diguService/" + owner.guid + "/messages";
        } else {
            url = "http://wretch.yahooapis.com/v1/blogService/" + owner.guid + "/articles";
        }
        Bundle oauthParams = new Bundle();
        if (type == 3) {
            oauthParams.putString("digu_id", "0");
        } else {
            // Articles carry the device's current local date and time. Calendar.MONTH counts from
            // 0, hence the +1: March is 2 and is sent as "3".
            Calendar now = Calendar.getInstance();
            oauthParams.putString("year", String.valueOf(now.get(Calendar.YEAR)));
            oauthParams.putString("month", String.valueOf(now.get(Calendar.MONTH) + 1));
            oauthParams.putString("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            oauthParams.putString("hour", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
            oauthParams.putString("minute", String.valueOf(now.get(Calendar.MINUTE)));
            oauthParams.putString("class_id", "25");
            oauthParams.putString("category_id", "0");
            oauthParams.putString("isCover", "0");
            oauthParams.putString("allow_comment", "1");
            oauthParams.putString("auto_correct", "0");
            oauthParams.putString("ai", "0");
            oauthParams.putString("isCloak", "0");
            oauthParams.putString("FriendGroup", "");
        }
        // The same oauthParams are later sent as the query string, so what is signed and what is
        // sent stay identical.
        Bundle signedParams = owner.buildSignedParams(url, "POST", oauthParams);
        // Dropping the token here keeps it out of the joined fields so it appears only once, at
        // the end.
        signedParams.remove("oauth_token");

        // The token is appended after the other OAuth header fields
        String headers = "OAuth realm=\"yahooapis.com\", ";
        // With the realm prefix this gives realm="…", a="1", b="2" after the appended closing
        // quote.
        headers += PlurkOAuthBase.joinParams(signedParams, "=\"", "\", ", true) + "\"";
        // The token value comes from the provider's params map, not from signedParams.
        headers += ", " + String.format("%s=\"%s\"", "oauth_token",
                                        owner.params.getParam("oauth_token"));

        // Both exceptions below are caught and ignored, so json stays null when the resource is
        // missing or unreadable.
        String json = null;
        try {
            String tempt;
            if (type == 3) {
                tempt = (new String(FileUtils.readBytes(resources
                                                                .openRawResource(
                                                                      AppUtils.getResourceId(owner.getContext(),
                                                                                              "raw",
                                                                                              "digu_messasges")))));
            } else {
                tempt = new String(FileUtils.readBytes(resources
                                                               .openRawResource(
                                                                     AppUtils.getResourceId(owner.getContext(),
                                                                                             "raw",
                                                                                             "wretch_articles"))));
            }
            // The template is a format string filled with userId first and then the typed text.
            json = String.format(tempt, owner.userId, text);
        } catch (Resources.NotFoundException ignored) {
        } catch (IOException ignored) {
        }
        // Each <tburl> becomes <tburl>&id=, so the placeholder stays with a suffix: "x<tburl>y"
        // turns into "x<tburl>&id=y".
        String tburl = "<tburl>&id=";
        json = json.replace("<tburl>", tburl);
        // The query uses plain = and & separators and holds only the service fields; the OAuth
        // values travel in the header.
        String query = PlurkOAuthBase.joinParams(oauthParams, "=", "&", true);
        owner.requester.setListener(owner.authCallback);
        // getBytes uses the platform default charset for the body.
        owner.requester.post(headers, url + "?" + query, null, json.getBytes());
    }

}
