/*
 * Drives the three-legged OAuth 1.0 sign-in through lifecycle callbacks. onStart signs and posts a
 * request-token call. The response handler stores the returned token and calls onPause, which
 * opens the authorization page in a PlurkAuthDialog. The dialog's callback hands back the verifier
 * and calls onResume, which signs and posts the access-token exchange.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

class PlurkRequestStep implements LifecycleCallbacks {

    final PlurkLoginHelper owner;

    PlurkRequestStep(PlurkLoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // The fresh nonce and timestamp (in seconds) go into the shared parameter store first,
        // because buildRequestTokenParams copies them from there.
        owner.oauthBase.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
        owner.oauthBase.putParam("oauth_timestamp",
                String.valueOf(System.currentTimeMillis() / 1000));

        Bundle normalParams = owner.oauthBase.buildRequestTokenParams();
        String callbackUrl = "hipagesogo://success";
        // The signed value is the callback already encoded; joinParams encodes it again, so the
        // base string holds it encoded twice while the separators are encoded once.
        normalParams.putString("oauth_callback", CommonUtils.urlEncode(callbackUrl));

        String url = "https://www.plurk.com/OAuth/request_token";
        // The base string is POST&encoded URL&parameter string, starting
        // POST&https%3A%2F%2Fwww.plurk.com%2FOAuth%2Frequest_token&. The key is the consumer
        // secret followed by '&', with no token secret yet.
        StringBuilder sigBase = new StringBuilder("POST");
        sigBase.append('&').append(URLEncoder.encode(url));
        sigBase.append('&');

        String baseString = PlurkOAuthBase.joinParams(normalParams,
                CommonUtils.urlEncode("="), CommonUtils.urlEncode("&"), true);
        sigBase.append(baseString);
        String oauthSignature = PlurkOAuthBase.hmacSha1(sigBase.toString(),
                PlurkLoginHelper.CONSUMER_SECRET + "&");
        normalParams.putString("oauth_signature", oauthSignature);

        // The header carries the callback unencoded.
        normalParams.putString("oauth_callback", callbackUrl);

        // Gives a header such as OAuth oauth_callback="...", oauth_consumer_key="...", with sorted
        // keys and URL-encoded values.
        String authHeader = "OAuth " + PlurkOAuthBase.joinParams(
                normalParams, "=\"", "\", ", true) + "\"";

        owner.requestHelper.setListener(owner.callbackAdapter);
        // Params and body are null because all the OAuth data travels in the header.
        owner.requestHelper.post(authHeader, url, null, null);
    }

    @Override
    public void onResume() {
        owner.oauthBase.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
        owner.oauthBase.putParam("oauth_timestamp",
                   String.valueOf(System.currentTimeMillis() / 1000));

        // The exchange carries the request token and verifier, and the signing key adds that
        // token's secret after the '&'.
        Bundle normalParams = owner.oauthBase.buildAccessParams();
        String signatureEndPoint = "https://www.plurk.com/OAuth/access_token";
        StringBuilder sigBase =
                new StringBuilder("POST");
        sigBase.append('&').append(URLEncoder.encode(signatureEndPoint));
        sigBase.append('&');

        String baseString = PlurkOAuthBase.joinParams(normalParams,
                CommonUtils.urlEncode("="), CommonUtils.urlEncode("&"), true);
        sigBase.append(baseString);
        String oauthSignature = PlurkOAuthBase.hmacSha1(sigBase.toString(),
                PlurkLoginHelper.CONSUMER_SECRET + "&" +
                owner.oauthBase.getParam("oauth_token_secret"));
        normalParams.putString("oauth_signature", oauthSignature);

        String url = "https://www.plurk.com/OAuth/access_token";
        String authHeader = "OAuth " + PlurkOAuthBase.joinParams(
                normalParams, "=\"", "\", ", true) + "\"";

        owner.requestHelper.setListener(owner.callbackAdapter);
        owner.requestHelper.post(authHeader, url, null, null);
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onPause() {
        Context context = owner.getContext();
        // This oauth_token is the request token that the response handler stored from the
        // request-token reply.
        String requestUrl = "https://www.plurk.com/m/authorize?oauth_token="
                + owner.oauthBase.getParam("oauth_token");
        String callbackUrl = "hipagesogo://success";

        // createInstance has to run before the response handler calls
        // CookieSyncManager.getInstance().sync().
        CookieSyncManager.createInstance(context);

        // The owner's bundle callback receives the callback URL parameters, and the owner's click
        // listener goes to both dialog buttons.
        owner.shareDialog = new PlurkAuthDialog(
                context, requestUrl, callbackUrl,
                    owner.bundleCallback, owner.clickListener);
        owner.shareDialog.show();
    }
}
