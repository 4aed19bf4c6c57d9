package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

import java.io.IOException;

/**
 * Closes the receiver pane after an update; only success applies the settings file.
 */
class ReceiverUpdateCallback implements ResultCallback {

	final SPActionReceiverPane pane;
	final ServiceConfig config;

	ReceiverUpdateCallback(SPActionReceiverPane pane, ServiceConfig config) {
		this.pane = pane;
		this.config = config;
	}

	@Override
	public void onSuccess() {
		Toast.makeText(
				pane.getApplicationContext(),
				pane.getString(AppUtils
						.getResourceId(pane.getApplicationContext(), "string",
								"update_finished")), Toast.LENGTH_SHORT).show();
		// A failed apply is ignored; the pane still closes.
		try {
			config.getServiceStore().installPrivateZip(ServiceConfig.SETTINGS_FILE);
		} catch (IOException ex) {
		}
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
