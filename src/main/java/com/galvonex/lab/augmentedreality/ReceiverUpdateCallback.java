/*
 * Update result handler for the receiver pane. Success installs the settings zip that
 * ServiceConfig names, shows a toast and closes the pane. Failure shows a different toast and
 * closes the pane the same way.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import java.io.IOException;

class ReceiverUpdateCallback implements ResultCallback {

	final SPActionReceiverPane pane;
	final ServiceConfig config;

	ReceiverUpdateCallback(SPActionReceiverPane pane, ServiceConfig config) {
		this.pane = pane;
		this.config = config;
	}

	@Override
	public void onSuccess() {
		// A failed apply is reported as a failed update; the pane still closes.
		try {
			config.getServiceStore().installPrivateZip(ServiceConfig.SETTINGS_FILE);
		} catch (IOException ex) {
			onFailure();
			// Returning here keeps the success toast and a second dismissAndFinish from running
			// after onFailure.
			return;
		}
		Toast.makeText(
				pane.getApplicationContext(),
				pane.getString(AppUtils
						.getResourceId(pane.getApplicationContext(), "string",
								"update_finished")), Toast.LENGTH_SHORT).show();
		pane.dismissAndFinish();
	}

	@Override
	public void onFailure() {
		Toast.makeText(
				pane.getApplicationContext(),
				pane.getString(AppUtils
						.getResourceId(pane.getApplicationContext(), "string",
								"update_failed")), Toast.LENGTH_SHORT).show();
		pane.dismissAndFinish();
	}
}
