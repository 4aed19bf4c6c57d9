/*
 * Abandons the pending update and marks the pane initialized, so that a later SplashUpdateCallback
 * only closes it. It then finishes the splash and starts the main activity.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ExitSplashListener implements DialogInterface.OnClickListener {
	final SPSplashPane pane;

	ExitSplashListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		ServiceConfig.getInstance().cancelUpdate();
		pane.initialized = true;
		pane.finish();
		pane.startMainActivity();
	}
}
