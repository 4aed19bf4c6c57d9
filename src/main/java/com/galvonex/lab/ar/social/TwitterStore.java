/*
 * Holds the Twitter OAuth parameters and persists the access token, expiry and token secret under
 * three preference keys. The build methods copy the fields each request signs from the shared
 * parameter map, so nonce and timestamp must be set before they are called.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.lab.ar.prefs.Preferences;

public class TwitterStore extends OAuthBase {
	@SuppressWarnings("unused")
	private static final String TAG = TwitterStore.class.getSimpleName();

	@Override
	protected void loadFromStore(Context context, PlurkOAuthBase provider) {
		provider.setToken(Preferences.getString(context, "twitter_access_token"));
		provider.setExpiresIn(Preferences.getLong(context, "twitter_expires_in"));
		provider.setTokenSecret(Preferences.getString(context, "twitter_token_secret"));
	}
	
	protected void clearStoredToken(Context context) {
		Preferences.setString(context, "twitter_access_token", null);
		Preferences.setLong(context, "twitter_expires_in", 0);
		Preferences.setString(context, "twitter_token_secret", null);
	}
	
	protected boolean save(Context context, PlurkOAuthBase provider) {
		// The single "&" runs all three writes even if one fails; the result is true only when
		// each write returned true.
		return Preferences.setString(context, "twitter_access_token", provider.getToken())
				& Preferences.setLong(context, "twitter_expires_in", provider.getExpiresIn())
				& Preferences.setString(context, "twitter_token_secret", provider.getTokenSecret());
	}
	
	/**
	 * For signed calls made with an access token: six fields, including oauth_token but no
	 * callback or verifier.
	 */
	protected Bundle buildTokenParams() {
		Bundle bundle = new Bundle();
		bundle.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
		bundle.putString("oauth_nonce", getParam("oauth_nonce"));
		bundle.putString("oauth_signature_method", getParam("oauth_signature_method"));
		bundle.putString("oauth_timestamp", getParam("oauth_timestamp"));
		bundle.putString("oauth_token", getParam("oauth_token"));
		bundle.putString("oauth_version", getParam("oauth_version"));
		return bundle;
	}
	
	/**
	 * For the request_token leg: carries oauth_callback and no token.
	 */
	protected Bundle buildCallbackParams() {
		Bundle bundle = new Bundle();
		bundle.putString("oauth_callback", getParam("oauth_callback"));
		bundle.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
		bundle.putString("oauth_nonce", getParam("oauth_nonce"));
		bundle.putString("oauth_signature_method", getParam("oauth_signature_method"));
		bundle.putString("oauth_timestamp", getParam("oauth_timestamp"));
		bundle.putString("oauth_version", getParam("oauth_version"));
		return bundle;
	}
	
	/**
	 * For the access_token leg: adds oauth_verifier from the authorize reply. None of the builders
	 * include the token secret, which only enters the signing key.
	 */
	protected Bundle buildAccessParams() {
		Bundle bundle = new Bundle();
		bundle.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
		bundle.putString("oauth_nonce", getParam("oauth_nonce"));
		bundle.putString("oauth_signature_method", getParam("oauth_signature_method"));
		bundle.putString("oauth_timestamp", getParam("oauth_timestamp"));
		bundle.putString("oauth_token", getParam("oauth_token"));
		bundle.putString("oauth_verifier", getParam("oauth_verifier"));
		bundle.putString("oauth_version", getParam("oauth_version"));
		return bundle;
	}

}
