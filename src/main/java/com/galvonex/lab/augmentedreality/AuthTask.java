/*
 * Runs the authentication step for a share: it resolves the session, authenticates, then branches.
 * With a session, it makes sure the profile cache has a map for the share type and a target key.
 * It then either asks for the profile name through ProfileNameCallback or, if a name is cached,
 * posts ShowProfileRunnable. Without a session, it shows a dialog or starts login through
 * AuthResultCallback.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.social.PlurkOAuthBase;

import java.util.HashMap;
import java.util.Map;

class AuthTask implements Runnable {

	PlurkOAuthBase session;
	final SPSocialActivity activity;

	AuthTask(SPSocialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The previous session is passed in and replaced; a null result ends the task before any
		// activity state changes.
		session = activity.resolveShareHandler(session);
		if (session == null) {
			return;
		}
		session.authenticate();
		if (session.hasSession()) {
			Map<String, Map<String, String>> shareMap = ((SPApp) activity
					.getApplication()).getProfileCache();
			Map<String, String> shareTypeMap = shareMap.get(activity.shareType);
			if (shareTypeMap == null) {
				shareMap.put(activity.shareType,
						new HashMap<String, String>());
				shareTypeMap = shareMap.get(activity.shareType);
			}
			if (activity.shareTarget == null) {
				activity.shareTarget = "oauth_profile_id";
			}
			String nameText = shareTypeMap.get(activity.shareTarget);
			if (nameText == null) {
				if (session != null) {
					session.setResultHandler(new ProfileNameCallback(this, shareMap));
				} else {
					shareTypeMap.put(activity.shareTarget, "");
					activity.uiHandler.post(new ShowLoginRunnable(this));
				}
			} else {
				activity.uiHandler.post(new ShowProfileRunnable(this));
			}
		} else {
			// A pending click shows dialog deprecated_dlg_confirm_delete instead of starting login.
			if (activity.clickPending) {
				activity.showDialog(SPSocialActivity.deprecated_dlg_confirm_delete);
			} else {
				session.setAuthListener(new AuthResultCallback(
						activity, session));
				session.requestLogin();
			}
		}
		// Reached on each branch after the null check, so the click flag and the view reference
		// are reset whether login started or not.
		activity.clickPending = false;
		activity.contextView = null;// 舊的View Reference釋放
	}
}
