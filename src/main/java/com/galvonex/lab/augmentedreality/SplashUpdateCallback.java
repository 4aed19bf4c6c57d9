/*
 * Update result handler for the splash pane. Once the pane is initialized, for example by
 * ExitSplashListener, both outcomes just remove dialog 0 and finish. Otherwise, success installs
 * the settings zip and shows a toast, and failure shows a failure toast. In both of those cases
 * the pane then closes and starts the main activity.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import java.io.IOException;

class SplashUpdateCallback implements ResultCallback {

	final ServiceConfig config;
	final SPSplashPane pane;

	SplashUpdateCallback(SPSplashPane pane, ServiceConfig config) {
		this.pane = pane;
		this.config = config;
	}

	@Override
	public void onSuccess() {
		if (this.pane.initialized) {
			pane.removeDialog(0);
			pane.finish();
		} else {
			// A failed apply is reported as a failed update; the main activity still starts.
			try {
				this.config.getServiceStore().installPrivateZip(
						ServiceConfig.SETTINGS_FILE);
			} catch (IOException ex) {
				onFailure();
				// The return stops the success path, because onFailure has already finished the
				// pane and started the main activity.
				return;
			}
			Toast.makeText(
					pane.getApplicationContext(),
					pane.getString(AppUtils.getResourceId(
							pane.getApplicationContext(), "string",
							"update_finished")), Toast.LENGTH_SHORT).show();
			pane.removeDialog(0);
			pane.finish();
			pane.startMainActivity();
		}
	}

	@Override
	public void onFailure() {
		if (this.pane.initialized) {
			this.pane.removeDialog(0);
			this.pane.finish();
		} else {

			Toast.makeText(
					this.pane.getApplicationContext(),
					this.pane
							.getString(AppUtils.getResourceId(this.pane
									.getApplicationContext(), "string",
									"update_failed")), Toast.LENGTH_SHORT)
					.show();
			this.pane.removeDialog(0);
			this.pane.finish();
			this.pane.startMainActivity();
		}
	}
}
