/*
 * Handles each finished Yahoo request by looking at the URL that was requested. Failures go to
 * login or auth failure depending on the URL. Otherwise, responses from URLs outside the three
 * data services are merged as form-encoded tokens into the provider's params, and the URL picks
 * the next step. A request token opens the authorization page, and a finished post is reported.
 * Profile and message-service replies store their result and replay the pending action. Any other
 * URL takes the merged values as the new access token.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.util.CommonUtils;

class YahooLoginCallback implements DialogListener {

    final YahooProvider owner;

    YahooLoginCallback(YahooProvider instance) {
        owner = instance;
    }

    @Override
    public boolean onDialogDone() {
        owner.requester.clearListener();
        // Only error code 10002 continues as a success; every other code ends here with false.
        if (owner.requester.getErrorCode() != 10002) {
            // A refused post goes to the login callback, other failures to the auth listener.
            if (((YahooSocialRequest) owner.requester.getRequest()).getBaseUrl().contains("/messages"))
                owner.notifyLoginFailure();
            else
                owner.notifyAuthFailure();
            return false;
        }
        YahooSocialRequest request = (YahooSocialRequest) owner.requester.getRequest();
        String url = request.getBaseUrl();
        Context context = owner.getContext();

        // Responses of the OAuth endpoints are form-encoded token lists
        if (!url.startsWith("http://wretch.yahooapis.com/v1/profileService")
            && !url.startsWith("http://wretch.yahooapis.com/v1/diguService")
            && !url.startsWith("http://wretch.yahooapis.com/v1/blogService")) {
            Bundle tokenMap = PlurkOAuthBase.parseParams(request.getResponseText(), "=", "&", false);
            owner.params.putParams(tokenMap);
        }

        // Without the guid check, a null guid would build a prefix ending in null and /messages.
        // This branch must precede the general message-service branch, which shares its prefix and
        // so only receives URLs outside this path.
        if (owner.guid != null
            && url.startsWith("http://wretch.yahooapis.com/v1/diguService/" + owner.guid + "/messages")) {
            owner.statusDialog.dismiss();
            owner.notifyLoginSuccess();
        } else if (url.startsWith("https://api.login.yahoo.com/oauth/v2/get_request_token")) {
            // onPause opens the authorization dialog using the xoauth_request_auth_url just merged
            // into params.
            owner.authStep.onPause();
        } else if (url.startsWith("http://wretch.yahooapis.com/v1/blogService")) {
            owner.statusDialog.dismiss();
            owner.notifyLoginSuccess();
        } else if (url.startsWith("http://wretch.yahooapis.com/v1/profileService")) {
            // parseResponseJson returns the wid that YahooSocialRequest captured from the profile
            // response.
            owner.userId = request.parseResponseJson();
            owner.params.saveToPreferences(context, owner);
            owner.handleAction(owner.pendingParams);
        } else if (url.startsWith("http://wretch.yahooapis.com/v1/diguService")) {
            // A message-service reply outside the messages path sets forceRefresh, which
            // saveToPreferences stores under the digu flag.
            owner.forceRefresh = true;
            owner.params.saveToPreferences(context, owner);
            owner.handleAction(owner.pendingParams);
        } else {
            // Remaining URLs are the token endpoints. Cookies are synced only when no token was
            // held yet.
            if (owner.getToken() == null) {
                CookieSyncManager.getInstance().sync();
            }
            owner.setToken(owner.params.getParam("oauth_token"));
            // The lifetime in seconds becomes an absolute time: "3600" at time T gives T +
            // 3,600,000 ms. A missing oauth_expires_in makes Long.parseLong throw
            // NumberFormatException.
            owner.setExpiresIn(System.currentTimeMillis()
                                       + Long.parseLong(owner.params.getParam("oauth_expires_in")) * 1000L);
            owner.setTokenSecret(owner.params.getParam("oauth_token_secret"));
            owner.sessionHandle = owner.params.getParam("oauth_session_handle");
            owner.guid = owner.params.getParam("xoauth_yahoo_guid");
            owner.params.saveToPreferences(context, owner);
            owner.notifyAuthSuccess();
            // Cookies are cleared only after the new session is saved and success is reported.
            CommonUtils.clearCookies(context);
        }
        return false;
    }

}
