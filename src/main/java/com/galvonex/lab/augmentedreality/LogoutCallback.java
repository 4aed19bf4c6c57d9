/*
 * Tick callback for logout. It sets skipDialog on the activity, clears the session's complete
 * listener and shows a logout-finished toast from a string resource.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.galvonex.lab.ar.social.TickCallback;

class LogoutCallback implements TickCallback{
	
	final SPSocialActivity activity;
	final PlurkOAuthBase session;

	LogoutCallback(SPSocialActivity activity, PlurkOAuthBase session) {
		this.activity = activity;
		this.session = session;
	}

	@Override
	public void onTick() {
		activity.skipDialog = true;
		session.clearCompleteListener();

		Toast.makeText(
				activity,
				activity.getString(AppUtils.getResourceId(activity, "string",
						"social_logout_finish")), Toast.LENGTH_SHORT).show();
	}
}
