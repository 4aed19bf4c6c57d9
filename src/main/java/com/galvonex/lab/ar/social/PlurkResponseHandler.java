/*
 * Handles the end of each call made through the owner's requester and routes it by URL. On code
 * 10002 it stores the form-encoded reply in the OAuth parameters. It then continues sign-in,
 * finishes a post, forwards a profile reply, or saves the access token. Other codes go to the
 * matching failure hook.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.util.CommonUtils;

class PlurkResponseHandler implements DialogListener {

    final PlurkLoginHelper owner;

    PlurkResponseHandler(PlurkLoginHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDialogDone() {
        // Detaches first, so this handler runs once per attached call; callers set it again before
        // each request.
        owner.requestHelper.clearListener();

        PlurkRequest request = (PlurkRequest)owner.requestHelper.getRequest();
        String url = request.getBaseUrl();
        int errorCode = owner.requestHelper.getErrorCode();

        if (errorCode == 10002) {
            String text = request.getResponseText();
            // For example, oauth_token=a&oauth_token_secret=b stores both keys, which are later
            // read for the authorize page and the signing key.
            Bundle params = PlurkOAuthBase.parseParams(
                    text, "=", "&", false);
            owner.oauthBase.putParams(params);

            if (url.equals("https://www.plurk.com/OAuth/request_token")) {
                owner.requestSteps.onPause();
            } else if (
                    url.equals("https://www.plurk.com/APP/Timeline/plurkAdd")) {
                owner.shareDialog.dismiss();
                owner.notifyLoginSuccess();
            } else if (url.equals(
                    "http://www.plurk.com/APP/Profile/getOwnProfile")) {
                owner.notifySuccess(request.getResponseText());
            } else {
                // Any other URL is taken as the access-token exchange. The token and secret
                // replace the request-token values, the expiry is 0, and they are saved. The auth
                // listener is then told, and web cookies are synced and then cleared.
                Context context = owner.getContext();

                CookieSyncManager.getInstance().sync();

                owner.setToken(
                        owner.oauthBase.getParam("oauth_token"));
                owner.setExpiresIn(0L);
                owner.setTokenSecret(owner.oauthBase.getParam(
                        "oauth_token_secret"));
                owner.oauthBase.saveAccessToken(context, owner);

                owner.notifyAuthSuccess();
                CommonUtils.clearCookies(context);
            }
        } else {
            // Resolves the message resource for the code; only the profile branch uses it.
            int errorStrId = request.getErrorStringId(errorCode);

            // Only the profile request reports a message text. A refused post goes to the login
            // callback, other failures to the auth listener, without one.
            if (url.equals("http://www.plurk.com/APP/Profile/getOwnProfile")) {
                owner.notifyFailure(owner.getContext().getString(errorStrId));
            } else if (url.equals("https://www.plurk.com/APP/Timeline/plurkAdd")) {
                owner.notifyLoginFailure();
            } else {
                owner.notifyAuthFailure();
            }
        }

        return false;
    }
}
