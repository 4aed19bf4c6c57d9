/*
 * Signs in to Yahoo with OAuth 1.0a and fetches the user's ids from two profile services.
 * buildSignedParams signs each request, and one YahooRequestTask sends it, with replies going to
 * YahooLoginCallback. handleAction picks the next call from a type bit mask and the cached userId;
 * once nothing is left to fetch, it reports the guid or opens a status editor. Sign-in state rests
 * on the session handle.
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

public class YahooProvider extends PlurkOAuthBase {
	@SuppressWarnings("unused")
	private static final String TAG = YahooProvider.class.getSimpleName();

	private static final String YAHOO_CONSUMER_KEY = AppUtils.getInstance().getConfig().optString("oauth_yahoo_consumer_key");
	static final String CONSUMER_SECRET = AppUtils.getInstance().getConfig().optString("oauth_yahoo_consumer_secret");
	static final String CALLBACK_URL = AppUtils.getInstance().getConfig().optString("oauth_yahoo_callback_url");

	LifecycleCallbacks authStep = new YahooOAuthSteps(this);
	DialogListener authCallback = new YahooLoginCallback(this);
	DataCallbacks resultListener = new OAuthBundleCallback(this);
	View.OnClickListener closeClick = new ShareClickListener(this);
	OAuthConfig params;
	private Dialog progressDialog;
	PlurkAuthDialog statusDialog;
	YahooRequestTask requester;
	Bundle pendingParams;
	
	/**
	 * guid must be set before either profile fetch, because it is part of both request URLs.
	 */
	String guid;
	String userId;
	String sessionHandle;
	boolean forceRefresh;

	public YahooProvider(Context context) {
		super(context);

		requester = new YahooRequestTask(context);
		OAuthConfig oAuthConfig = new OAuthConfig();
		params = oAuthConfig;

		oAuthConfig.loadFromStore(context, this);
		oAuthConfig.putParam("oauth_consumer_key", YAHOO_CONSUMER_KEY);
		oAuthConfig.putParam("oauth_signature_method", "HMAC-SHA1");
		oAuthConfig.putParam("oauth_callback", CALLBACK_URL);
		oAuthConfig.putParam("oauth_version", "1.0");
		oAuthConfig.putParam("oauth_token", getToken());
		oAuthConfig.putParam("oauth_token_secret", getTokenSecret());
		// sessionHandle is read after loadFromStore runs, so any value that call sets on this
		// provider is carried into the parameters.
		oAuthConfig.putParam("oauth_session_handle", sessionHandle);
	}
	
	private void fetchDiguProfile() {
		String url = "http://wretch.yahooapis.com/v1/diguService/" + guid;
		Bundle supersetParams = buildSignedParams(url, "GET", null);
		// oauth_token is signed but removed here and appended last, unencoded, so the query string
		// ends with it.
		supersetParams.remove("oauth_token");

		String join = PlurkOAuthBase.joinParams(supersetParams, "=", "&", true) + "&" + String.format("%s=%s", "oauth_token", params.getParam("oauth_token"));

		requester.setListener(authCallback);
		join = url + "?" + join;
		requester.get(null, join);		
	}
	
	public final void dismissProgress() {
		Dialog dlg = progressDialog;
		if (dlg != null) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Refreshes nonce and timestamp, then signs the method, the encoded URL and the token
	 * parameters plus any extras. Extras go into a copy, so they enter the base string but not the
	 * returned bundle. The key is the consumer secret, "&", and the token secret.
	 */
	final Bundle buildSignedParams(String url, String method, Bundle extraParams) {
		params.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
		params.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		Bundle paramsWithToken = params.buildTokenParams();
		Bundle supersetParams = paramsWithToken;
		
		if (extraParams != null) {
			supersetParams = new Bundle(supersetParams);
			supersetParams.putAll(extraParams);
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(method).append("&").append(URLEncoder.encode(url)).append("&");
		String join = PlurkOAuthBase.joinParams(supersetParams, CommonUtils.urlEncode("="), CommonUtils.urlEncode("&"), true);
		stringBuilder.append(join);

		join = PlurkOAuthBase.hmacSha1(stringBuilder.toString(), YahooProvider.CONSUMER_SECRET + "&" + params.getParam("oauth_token_secret"));
		paramsWithToken.putString("oauth_signature", join);
		return paramsWithToken;
	}
	
	private void fetchIdTransformation() {		
		String url = "http://wretch.yahooapis.com/v1/profileService/" + guid + "/idTransformation";
		Bundle params = buildSignedParams(url, "GET", null);
		params.remove("oauth_token");

		String join = PlurkOAuthBase.joinParams(params, "=", "&", true) + "&" + String.format("%s=%s", "oauth_token", this.params.getParam("oauth_token"));

		requester.setListener(authCallback);
		requester.get(null, url + "?" + join);
	}

	public String getSessionHandle() {
		return sessionHandle;
	}

	public void handleAction(Bundle params) {
		pendingParams = params;
		// A null bundle stands for the sign-in check and is treated as type 3.
		int i = pendingParams == null ?
				3 : params.getInt("type");

		// (i | 1) == i tests bit 1, and (i | 3) == i tests bits 1 and 2 together. Example: type 3
		// with no userId fetches the id transformation; with a userId and forceRefresh false it
		// fetches the profile. Type 2 skips both and opens the editor.
		if ((i | 1) == i && userId == null) {
			fetchIdTransformation();
		} else if ((i | 3) == i && !forceRefresh) {
			fetchDiguProfile();
		} else {
			if (pendingParams == null) {
				notifySuccess(guid);
			} else {
				PlurkAuthDialog dlg = statusDialog;
				if (dlg == null) {
					dlg = new PlurkAuthDialog(getContext(), null, null, null, closeClick);
					statusDialog = dlg;
				}
				dlg.show();
				dlg.showEditor(params.getString("status"), 140);
			}
		}
	}
	
	@Override
	public void request(SearchBase descriptor, SearchUi callback) {}
	
	@Override
	public void setResultHandler(AuthCallback callback) {
		progressDialog = createDialog(2001);
		progressDialog.show();
		setResultCallback(new DiguPostCallback(this, callback));
		// With no bundle, handleAction takes the type-3 path and ends in notifySuccess(guid) once
		// no fetch is needed.
		handleAction((Bundle) null);
	}
	
	public void setForceRefresh(boolean value) {
		forceRefresh = value;
	}
	
	public String getGuid() {
		return guid;
	}

	@Override
	public boolean hasSession() {
		// getExpiresIn is compared with the current time in milliseconds, so it is treated as an
		// absolute time rather than a duration.
		return getToken() != null && System.currentTimeMillis() < getExpiresIn();
	}

	public String getUserId() {
		return userId;
	}
	
	@Override
	public void requestLogin() {
		// A stored session handle skips the full sign-in and calls authStep.onStop instead of
		// onStart.
		if (sessionHandle == null) {
			authStep.onStart();
		} else {
			authStep.onStop();
		}
	}

	@Override
	public void requestLogout() {
		Context context = getContext();
		// After clearing, reloading copies the cleared preferences back into this provider before
		// listeners hear of the logout.
		params.clearPreferences(context);
		params.loadFromStore(context, this);
		notifyComplete();
		CommonUtils.clearCookies(context);
	}
	
	public void setSessionHandle(String sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public boolean needsSignIn() {
		// Depends only on the session handle, unlike hasSession, which checks the token and its
		// expiry.
		return sessionHandle == null;
	}

	@Override
	public OAuthBase createAuthenticator() {
		return params;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public boolean isForceRefresh() {
		return forceRefresh;
	}
}
