/*
 * Carries out the Yahoo OAuth legs for the provider. onStart asks for a request token and onPause
 * opens the authorization page in a dialog. onResume exchanges the request token and verifier for
 * an access token, and onStop renews the token with the session handle. Each request leg sets a
 * new nonce and timestamp, takes its key set from the provider's params, signs a base string with
 * hmacSha1 and adds oauth_signature. It then sends a GET whose response goes to the provider's
 * authCallback.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

class YahooOAuthSteps implements LifecycleCallbacks {

    final YahooProvider owner;

    YahooOAuthSteps(YahooProvider instance) {
        owner = instance;
    }

    @Override
    public void onStart() {
        owner.params.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
        owner.params.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        // The language preference comes from the oauth_language string resource, so it follows the
        // resources chosen for the device locale.
        String lang = owner.getContext().getString(AppUtils.getResourceId(owner.getContext(), "string", "oauth_language"));
        owner.params.putParam("xoauth_lang_pref", lang);
        Bundle params = owner.params.buildRequestTokenParams();
        // The callback is signed in encoded form, then sent as is
        params.putString("oauth_callback", CommonUtils.urlEncode(YahooProvider.CALLBACK_URL));
        // Base string: GET, the encoded URL and the parameter string joined with encoded = and &,
        // so the whole list forms one encoded component.
        String baseString = "GET&" + URLEncoder.encode("https://api.login.yahoo.com/oauth/v2/get_request_token") + "&";
        // No token secret exists at this leg, so the key is the consumer secret with a trailing
        // "&".
        String sig = PlurkOAuthBase.hmacSha1(baseString + PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("="),
                                                                                    CommonUtils.urlEncode("&"), true),
                                             YahooProvider.CONSUMER_SECRET + "&");
        params.putString("oauth_signature", sig);
        params.putString("oauth_callback", YahooProvider.CALLBACK_URL);
        String query = PlurkOAuthBase.joinParams(params, "=", "&", true);
        owner.requester.setListener(owner.authCallback);
        // No Authorization header is sent; all OAuth values travel in the query string.
        owner.requester.get(null, "https://api.login.yahoo.com/oauth/v2/get_request_token?" + query);
    }

    @Override
    public void onStop() {
        owner.params.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
        owner.params.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        Bundle params = owner.params.buildSessionParams();
        String req = "GET&" + CommonUtils.urlEncode("https://api.login.yahoo.com/oauth/v2/get_token") + "&";
        // The renewal key appends the current token secret after the "&". Unlike onStart, this leg
        // and onResume encode the URL with CommonUtils.urlEncode.
        String sig = PlurkOAuthBase.hmacSha1(req + PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("="),
                                                                             CommonUtils.urlEncode("&"), true),
                                             YahooProvider.CONSUMER_SECRET + "&" + owner.params.getParam("oauth_token_secret"));
        params.putString("oauth_signature", sig);
        String query = PlurkOAuthBase.joinParams(params, "=", "&", true);
        owner.requester.setListener(owner.authCallback);
        owner.requester.get(null, "https://api.login.yahoo.com/oauth/v2/get_token?" + query);
    }

    @Override
    public void onPause() {
        Context context = owner.getContext();
        // The authorization URL is decoded because it was merged into params in its encoded form.
        String url = CommonUtils.urlDecode(owner.params.getParam("xoauth_request_auth_url"));
        // createInstance must run first, because YahooLoginCallback later calls
        // CookieSyncManager.getInstance().sync(), which fails if no instance was created.
        CookieSyncManager.createInstance(context);
        owner.statusDialog = new PlurkAuthDialog(context, url, YahooProvider.CALLBACK_URL, owner.resultListener, owner.closeClick);
        owner.statusDialog.show();
    }

    /**
     * Runs after OAuthBundleCallback merges its bundle, so buildTokenParams sees the request token
     * and verifier. The signing key uses the oauth_token_secret merged from the request-token
     * response.
     */
    @Override
    public void onResume() {
        owner.params.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
        owner.params.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        Bundle params = owner.params.buildTokenParams();
        String baseString = "GET&" + CommonUtils.urlEncode("https://api.login.yahoo.com/oauth/v2/get_token") + "&";
        String sig = PlurkOAuthBase.hmacSha1(baseString + PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("="),
                                                                                    CommonUtils.urlEncode("&"), true),
                                             YahooProvider.CONSUMER_SECRET + "&" + owner.params.getParam("oauth_token_secret"));
        params.putString("oauth_signature", sig);
        String query = PlurkOAuthBase.joinParams(params, "=", "&", true);
        owner.requester.setListener(owner.authCallback);
        owner.requester.get(null, "https://api.login.yahoo.com/oauth/v2/get_token?" + query);
    }

}
