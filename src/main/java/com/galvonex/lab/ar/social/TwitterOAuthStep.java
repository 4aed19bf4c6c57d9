/*
 * Runs the three legs of the OAuth 1.0a sign-in for the Twitter provider, with the lifecycle
 * methods repurposed. onStart requests a temporary token, onPause opens the authorize page in a
 * web dialog, and onResume exchanges the returned verifier for an access token. Each request is
 * signed with HMAC-SHA1 over a base string of method, encoded URL and encoded parameters. Its
 * reply goes to the provider's response handler, which calls the next step; onStop does nothing.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.ar.util.CommonUtils;

import java.net.URLEncoder;

class TwitterOAuthStep implements LifecycleCallbacks {	
	final TwitterProvider owner;

	TwitterOAuthStep(TwitterProvider provider) {
		owner = provider;
	}
	
	@Override
	public void onStart() {
		TwitterStore store = owner.oauthParams;
		// A new nonce and timestamp are put into the shared parameters before the builder copies
		// them, so each leg signs fresh values.
		store.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
		store.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));

		Bundle params = store.buildCallbackParams();
		// The encoded callback goes into the signature base string; after signing it is replaced
		// by the plain value for the header.
		params.putString("oauth_callback", CommonUtils.urlEncode("exampleapp://success"));
		
		StringBuilder text = new StringBuilder();
		text.append("POST&").append(URLEncoder.encode("https://api.twitter.com/oauth/request_token")).append("&");
		
		String encodedParams = PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("="), CommonUtils.urlEncode("&"), true);
		text.append(encodedParams);
		
		// No token secret exists yet, so the key is the consumer secret followed by a bare
		// ampersand.
		String s = PlurkOAuthBase.hmacSha1(text.toString(), TwitterProvider.CONSUMER_SECRET + "&");
		params.putString("oauth_signature", s);
		params.putString("oauth_callback", "exampleapp://success");

		String joinParams = PlurkOAuthBase.joinParams(params, "=\"", "\", ", true);
		String auth = "OAuth " + joinParams + "\"";
		
		TwitterRequestQueue requester = owner.requester;
		requester.setListener(owner.responseHandler);
		requester.requestPost(auth, "https://api.twitter.com/oauth/request_token", null, null);
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onPause() {
		Context context = owner.getContext();
		// Uses the oauth_token that the response handler copied from the request_token reply.
		String url = "https://api.twitter.com/oauth/authorize?oauth_token=" + owner.oauthParams.getParam("oauth_token");
		CookieSyncManager.createInstance(context);
		owner.webDialog = new PlurkAuthDialog(context, url, "exampleapp://success", owner.webResultListener, owner.closeClick);
		owner.webDialog.show();
	}
	
	@Override
	public void onResume() {
		TwitterStore store = owner.oauthParams;
		store.putParam("oauth_nonce", PlurkOAuthBase.randomString(30));
		store.putParam("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		Bundle params = store.buildAccessParams();
		
		StringBuilder text = new StringBuilder();
		text.append("POST&").append(URLEncoder.encode("https://api.twitter.com/oauth/access_token")).append("&");
		
		String encodedParams = PlurkOAuthBase.joinParams(params, CommonUtils.urlEncode("="), CommonUtils.urlEncode("&"), true);
		text.append(encodedParams);
		
		// The key now adds the temporary token secret from the first leg after the ampersand.
		String hmacSha1 = PlurkOAuthBase.hmacSha1(text.toString(), TwitterProvider.CONSUMER_SECRET + "&" + owner.oauthParams.getParam("oauth_token_secret"));
		params.putString("oauth_signature", hmacSha1);
		
		String joinParams = PlurkOAuthBase.joinParams(params, "=\"", "\", ", true);
		String auth = "OAuth " + joinParams + "\"";
		
		TwitterRequestQueue requester = owner.requester;
		requester.setListener(owner.responseHandler);
		requester.requestPost(auth, "https://api.twitter.com/oauth/access_token", null, null);
	}		
}
