/*
 * Stores the profile name that AuthTask asked for under the share type and target, then posts
 * AuthSuccessRunnable; errors post AuthErrorRunnable instead.
 */
package com.galvonex.lab.augmentedreality;

import java.util.Map;

class ProfileNameCallback implements com.galvonex.lab.ar.social.AuthCallback {

	final AuthTask task;
	final Map<String, Map<String, String>> profileCache;

	ProfileNameCallback(AuthTask task, Map<String, Map<String, String>> profileCache) {
		this.task = task;
		this.profileCache = profileCache;
	}

	@Override
	public void onSuccess(String username) {
		// AuthTask creates this map before registering the callback, so it is present here.
		Map<String, String> userMap = profileCache.get(task.activity.shareType);
		userMap.put(task.activity.shareTarget, username);
		task.activity.uiHandler.post(new AuthSuccessRunnable(this));

	}

	@Override
	public void onError(String error) {
		task.activity.uiHandler.post(new AuthErrorRunnable(this));
	}
}
