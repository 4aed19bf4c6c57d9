/*
 * Twitter provider that keeps its OAuth 1.0a parameters in a TwitterStore and sends its requests
 * through one TwitterRequestQueue. Sign-in starts with requestLogin and proceeds through
 * TwitterOAuthStep, the web dialog and TwitterResponseHandler, which tells replies apart by their
 * URL. setResultHandler checks the stored credentials behind a progress dialog. showStatusDialog
 * lets the user edit a status, which TwitterPostClick then posts. The helper objects hold this
 * provider and read its package fields directly.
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

public class TwitterProvider extends PlurkOAuthBase {
	@SuppressWarnings("unused")
	private static final String TAG = TwitterProvider.class.getSimpleName();
	
	private static final String CONSUMER_KEY = AppUtils.getInstance().getConfig().optString("oauth_twitter_consumer_key");
	static final String CONSUMER_SECRET = AppUtils.getInstance().getConfig().optString("oauth_twitter_consumer_secret");

	/**
	 * These helpers are built before the constructor body runs; their constructors only store this
	 * provider.
	 */
	LifecycleCallbacks requestTokenStep = new TwitterOAuthStep(this);
	DialogListener responseHandler = new TwitterResponseHandler(this);
	DataCallbacks webResultListener = new TwitterResultListener(this);
	View.OnClickListener closeClick = new TwitterPostClick(this);
	
	TwitterStore oauthParams;
	PlurkAuthDialog webDialog;
	TwitterRequestQueue requester;
	private Dialog progressDialog;
	
	public TwitterProvider(Context context) {
		super(context);
		
		requester = new TwitterRequestQueue(context);
		TwitterStore store = new TwitterStore();
		oauthParams = store;
		
		// Loading first fills the provider's token and secret, which the lines below copy into the
		// OAuth parameters.
		store.loadFromStore(context, this);
		store.putParam("oauth_consumer_key", CONSUMER_KEY);
		store.putParam("oauth_signature_method", "HMAC-SHA1");
		store.putParam("oauth_callback", "exampleapp://success");
		store.putParam("oauth_version", "1.0");
		store.putParam("oauth_token", getToken());
		store.putParam("oauth_token_secret", getTokenSecret());
	}
	
	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void showStatusDialog(Bundle params) {
		PlurkAuthDialog dialog = webDialog;
		if (dialog == null) {
			dialog = new PlurkAuthDialog(getContext(), null, null, null, closeClick);
			webDialog = dialog;
		}
		dialog.show();
		dialog.showEditor(params.getString("status"), 140);
	}
	
	@Override
	public void request(SearchBase descriptor, SearchUi callback) {
	}
	
	@Override
	public void setResultHandler(AuthCallback callback) {
		progressDialog = createDialog(2001);
		progressDialog.show();
		setResultCallback(new TwitterAuthCallback(this, callback));
		
		oauthParams.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
		oauthParams.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		
		Bundle params = oauthParams.buildTokenParams();
		
		StringBuilder text = new StringBuilder();
		text.append("GET&").append(URLEncoder.encode("https://api.twitter.com/1/account/verify_credentials.json")).append("&");
		
		String encodedParams = joinParams(params, CommonUtils.urlEncode("=", "="), CommonUtils.urlEncode("&", "&"), true);
		
		text.append(encodedParams);
		// Signed with the consumer secret and the stored token secret; the response handler
		// matches the reply by its verify_credentials URL and reports it through the
		// TwitterAuthCallback set above.
		String s = hmacSha1(text.toString(), CONSUMER_SECRET + "&" + oauthParams.getParam("oauth_token_secret"));
		params.putString("oauth_signature", s);
		
		String joinParams = joinParams(params, "=\"", "\", ", true);
		String string = "OAuth " + joinParams + "\"";
		
		requester.setListener(responseHandler);
		requester.requestGet(string, "https://api.twitter.com/1/account/verify_credentials.json");
	}
	
	@Override
	public boolean hasSession() {
		// Any non-null stored token counts as a session; expiry is not checked.
		return getToken() != null;
	}
	
	@Override
	public void requestLogin() {
		requestTokenStep.onStart();
	}

	@Override
	public void requestLogout() {
		Context context = getContext();
		// Clearing and then reloading copies the cleared preference values back into the token,
		// secret and expiry.
		oauthParams.clearStoredToken(context);
		oauthParams.loadFromStore(context, this);
		notifyComplete();
	}
	
	@Override
	public boolean needsSignIn() {
		return !hasSession();
	}
	
	@Override
	public OAuthBase createAuthenticator() {
		return oauthParams;
	}
}
