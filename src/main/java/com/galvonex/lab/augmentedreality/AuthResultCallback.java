/*
 * Receives the login outcome that AuthTask starts. Both outcomes detach the session's auth
 * listener and show a toast. Success also sets skipDialog and posts the activity's share runnable
 * to the UI handler, so sharing resumes.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.galvonex.lab.ar.social.StatusCallbacks;

public class AuthResultCallback implements StatusCallbacks {
	final SPSocialActivity activity;
	private PlurkOAuthBase session;

	public AuthResultCallback(SPSocialActivity activity, PlurkOAuthBase session) {
		this.activity = activity;
		this.session = session;
	};

	@Override
	public void onReady() {
		// Set before the share runnable is posted, because that runnable runs later on the UI
		// handler.
		activity.skipDialog = true;
		session.clearAuthListener();
		Toast.makeText(
				activity,
				activity.getString(AppUtils.getResourceId(activity, "string",
						"social_auth_success")), Toast.LENGTH_SHORT).show();
		activity.uiHandler.post(activity.shareRunnable);
	}

	@Override
	public void onFailed() {
		this.session.clearAuthListener();
		Toast.makeText(
				activity,
				activity.getString(AppUtils.getResourceId(activity, "string",
						"social_login_fail")), Toast.LENGTH_SHORT).show();
	}
}
