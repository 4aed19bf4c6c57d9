/*
 * Wraps a caller's AuthCallback for the verify-credentials request: either outcome first clears
 * the provider's result callback and progress dialog, then forwards to the caller.
 */
package com.galvonex.lab.ar.social;

import org.json.JSONObject;

class TwitterAuthCallback implements AuthCallback {
	final TwitterProvider owner;
	final AuthCallback callback;
	TwitterAuthCallback(TwitterProvider owner, AuthCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void onSuccess(String result) {
		owner.clearResultCallback();
		owner.dismissProgress();
		// Reads the JSON held by the shared TwitterRequest, so it must run before another request
		// overwrites it; a profile URL built from screen_name is stored as pending, and the id
		// goes to the caller.
		JSONObject root = ((TwitterRequest)owner.requester.getRequest()).getParsedJson();
		String id = root.optString("id");
		
		StringBuilder url = new StringBuilder(81);
		url.append("https://twitter.com/#!/").append(root.optString("screen_name"));
		owner.setPendingUrl(url.toString());
		callback.onSuccess(id);
	}
	
	@Override
	public void onError(String error) {
		owner.clearResultCallback();
		owner.dismissProgress();
		callback.onError(error);
	}
}
