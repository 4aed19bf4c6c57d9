/*
 * Posts the editor's text to the Plurk timeline when a dialog button is clicked. It puts a fresh
 * nonce and timestamp, builds the API parameters, adds the post fields, and signs everything with
 * HMAC-SHA1. It then keeps only the OAuth fields for the Authorization header and sends the post
 * fields as a form body through the owner's requester. The response goes to the owner's callback
 * adapter.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

class PlurkPublishClickListener implements View.OnClickListener {

    final PlurkLoginHelper owner;

    PlurkPublishClickListener(PlurkLoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String text = CommonUtils.urlEncode(owner.shareDialog.getText());
        text = text.replace("+", "%20"); // Encode spaces as %20 rather than '+'.

        Context context = owner.getContext();
        String lang = context.getString(
                AppUtils.getResourceId(
                owner.getContext(), "string", "plurk_lang"));

        // A new nonce and timestamp are needed for each post; buildApiParams copies them, so they
        // must be put first.
        owner.oauthBase.putParam("oauth_nonce",
                PlurkOAuthBase.randomString(30));
        owner.oauthBase.putParam("oauth_timestamp",
                String.valueOf(System.currentTimeMillis() / 1000));

        Bundle normalParams = owner.oauthBase.buildApiParams();
        normalParams.putString("content", text);
        normalParams.putString("qualifier", "shares");
        normalParams.putString("lang", lang);

        String url = "https://www.plurk.com/APP/Timeline/plurkAdd";
        // The signature base is the method, the encoded URL and the encoded sorted parameter
        // string, joined by '&'. The key is the consumer secret and the token secret joined by
        // '&'.
        String sigBase = "POST&" + URLEncoder.encode(url) + "&";
        String oauthSignature = PlurkOAuthBase.hmacSha1(
                sigBase + PlurkOAuthBase.joinParams(normalParams,
                        CommonUtils.urlEncode("=", "="),
                        CommonUtils.urlEncode("&", "&"), true),
                PlurkLoginHelper.CONSUMER_SECRET + "&"
                        + owner.oauthBase.getParam("oauth_token_secret"));
        normalParams.putString("oauth_signature", oauthSignature);

        // The post parameters are signed but left out of the
        // Authorization header; they are sent in the body instead.
        normalParams.remove("content");
        normalParams.remove("qualifier");
        normalParams.remove("lang");

        String authHeader = "OAuth " + PlurkOAuthBase.joinParams(
                normalParams, "=\"", "\", ", true) + "\"";
        // The body carries the same encoded text, qualifier and lang that were signed; the
        // qualifier is always 'shares'.
        String body = String.format("%s=%s&%s=%s&%s=%s",
                "content", text,
                "qualifier", "shares",
                "lang", lang);

        // The response handler recognises the plurkAdd URL to dismiss the dialog and notify the
        // login callback.
        owner.requestHelper.setListener(owner.callbackAdapter);
        owner.requestHelper.post(authHeader, url, null, body.getBytes());
    }
}
