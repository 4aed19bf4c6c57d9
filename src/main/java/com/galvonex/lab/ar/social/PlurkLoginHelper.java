/*
 * Runs a Plurk OAuth session on top of PlurkOAuthBase. The constructor wires step, response,
 * bundle and click helpers, then seeds an authenticator with stored tokens and fixed OAuth
 * settings. requestLogin starts the step chain and requestLogout clears and reloads the stored
 * token. setResultHandler signs and sends an own-profile request whose result reaches the given
 * callback through PlurkProfileCallback. hasSession is true exactly when getToken is non-null.
 */
package com.galvonex.lab.ar.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.SearchBase;
import com.galvonex.lab.ar.search.SearchUi;
import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

public class PlurkLoginHelper extends PlurkOAuthBase {

    private static final String TAG = PlurkLoginHelper.class.getSimpleName();

    /**
     * Both consumer values are read once, when the class loads, from the app configuration object.
     */
    private static final String CONSUMER_KEY
            = AppUtils.getInstance().getConfig().optString("oauth_plurk_consumer_key");
    static final String CONSUMER_SECRET
            = AppUtils.getInstance().getConfig().optString("oauth_plurk_consumer_secret");

    LifecycleCallbacks requestSteps;
    DialogListener callbackAdapter;
    DataCallbacks bundleCallback;
    View.OnClickListener clickListener;

    PlurkAuthDialog shareDialog;

    PlurkAuthenticator oauthBase;
    PlurkRequester requestHelper;

    private Dialog progressDialog;

    public PlurkLoginHelper(Context context) {
        super(context);
        requestSteps = new PlurkRequestStep(this);
        callbackAdapter = new PlurkResponseHandler(this);
        bundleCallback = new PlurkAuthCallback(this);
        clickListener = new PlurkPublishClickListener(this);
        oauthBase = new PlurkAuthenticator();
        requestHelper = new PlurkRequester(context);
        // loadFromStore is handed this helper and runs before the token parameters below are
        // copied from getToken and getTokenSecret.
        oauthBase.loadFromStore(context, this);
        oauthBase.putParam("oauth_consumer_key", CONSUMER_KEY);
        oauthBase.putParam("oauth_signature_method", "HMAC-SHA1");
        oauthBase.putParam("oauth_callback", "exampleapp://success");
        oauthBase.putParam("oauth_version", "1.0");
        oauthBase.putParam("oauth_token", getToken());
        oauthBase.putParam("oauth_token_secret", getTokenSecret());
    }

    /**
     * Does nothing until setResultHandler has created the progress dialog.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void request(SearchBase action, SearchUi dialog) {
    }

    @Override
    public boolean hasSession() {
        return getToken() != null;
    }

    @Override
    public void requestLogin() {
        requestSteps.onStart();
    }

    @Override
    public void requestLogout() {
        // The reload after clearing refreshes this object's token from the store, and hasSession
        // reads that token through getToken.
        Context context = getContext();
        oauthBase.clearSavedToken(context);
        oauthBase.loadFromStore(context, this);
        notifyComplete();
    }

    @Override
    public boolean needsSignIn() {
        return !hasSession();
    }

    /**
     * Shows progress dialog 2001, installs a PlurkProfileCallback around delegate, then sends a
     * signed GET for the user's own profile.
     */
    @Override
    public void setResultHandler(AuthCallback delegate) {
        progressDialog = createDialog(2001);
        progressDialog.show();
        AuthCallback callback = new PlurkProfileCallback(this, delegate);
        setResultCallback(callback);
        // Each call gets a new 30-character nonce and a timestamp in whole seconds, for example
        // 1234567890123 ms becomes "1234567890".
        oauthBase.putParam("oauth_nonce", randomString(30));
        oauthBase.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        Bundle oauthParams = oauthBase.buildApiParams();
        // The signature base is method, encoded URL and the joined parameter string, separated by
        // &. The = and & separators are passed through CommonUtils.urlEncode before joining.
        String baseString = "GET&" + URLEncoder.encode("http://www.plurk.com/APP/Profile/getOwnProfile") + "&";
        // The signing key is the consumer secret and the token secret joined by "&".
        String signature = hmacSha1(baseString + joinParams(oauthParams, CommonUtils.urlEncode("=", "="),
                                                            CommonUtils.urlEncode("&", "&"), true),
                                    CONSUMER_SECRET + "&" + oauthBase.getParam("oauth_token_secret"));
        oauthParams.putString("oauth_signature", signature);
        // Given that joinParams puts its separator only between pairs, the result reads OAuth
        // a="1", b="2 and the appended quote closes the last value.
        String headers = "OAuth ";
        headers += joinParams(oauthParams, "=\"", "\", ", true) + "\"";
        // The listener is set before get so the response reaches callbackAdapter.
        requestHelper.setListener(callbackAdapter);
        requestHelper.get(headers, "http://www.plurk.com/APP/Profile/getOwnProfile");
    }

    /**
     * The dialog is built on first use and reused afterwards. extras must hold "content", which
     * opens in the editor with 140 passed as its limit.
     */
    public void showShareDialog(Bundle extras) {
        if (shareDialog == null) {
            shareDialog = new PlurkAuthDialog(getContext(), null, null, null, clickListener);
        }
        shareDialog.show();
        shareDialog.showEditor(extras.getString("content"), 140);
    }

    @Override
    public OAuthBase createAuthenticator() {
        return oauthBase;
    }

}
