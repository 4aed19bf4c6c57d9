/*
 * Receives the reply of each Twitter request that sets it as listener and routes it, by the
 * request's URL, to the next sign-in step or to the matching notification.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.util.CommonUtils;

class TwitterResponseHandler implements DialogListener {

	final TwitterProvider owner;

	TwitterResponseHandler(TwitterProvider provider) {
		owner = provider;
	}
	
	@Override
	public boolean onDialogDone() {
		TwitterRequestQueue requester = owner.requester;
		// Clearing first means any later request must set the listener again, as each caller in
		// the provider does.
		requester.clearListener();
		TwitterRequest request = (TwitterRequest) requester.getRequest();
		String url = request.getBaseUrl();
		// Only error code 10002 takes this branch; its response text is parsed as key=value pairs
		// joined by "&" and merged into the OAuth parameters.
		if (requester.getErrorCode() == 10002) {			
			String text = request.getResponseText();
			Bundle params = PlurkOAuthBase.parseParams(text, "=", "&", false);
			owner.oauthParams.putParams(params);
			
			if (url.equals("https://api.twitter.com/oauth/request_token")) {
				owner.requestTokenStep.onPause();
			} else if (url.equals("https://api.twitter.com/1/statuses/update.json")) {
				owner.webDialog.dismiss();
				owner.notifyLoginSuccess();
			} else if (url.equals("https://api.twitter.com/1/account/verify_credentials.json")) {
				owner.notifySuccess(request.getResponseText());				
			} else {
				Context context = owner.getContext();
				CookieSyncManager.getInstance().sync();								
				owner.setToken(owner.oauthParams.getParam("oauth_token"));
				owner.setExpiresIn(0);
				owner.setTokenSecret(owner.oauthParams.getParam("oauth_token_secret"));
				owner.oauthParams.save(context, owner);
				owner.notifyAuthSuccess();
				CommonUtils.clearCookies(context);
			}
		} else {
			// Failures use the same URL split: verify_credentials reports a message, a status post
			// reports login failure, and the token legs report auth failure.
			int errorStringId = request.getErrorStringId(owner.requester.getErrorCode());
			if (url.equals("https://api.twitter.com/1/account/verify_credentials.json")) {
				owner.notifyFailure(owner.getContext().getString(errorStringId));
			} else if (url.equals("https://api.twitter.com/1/statuses/update.json")) {
				owner.notifyLoginFailure();
			} else {
				owner.notifyAuthFailure();
			}
		}
		
		return false;
	}

}
