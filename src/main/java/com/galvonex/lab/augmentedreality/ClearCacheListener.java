/*
 * Splash pane dialog button that clears the proxy setting, then reruns the update check and start.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ClearCacheListener implements DialogInterface.OnClickListener {
	final SPSplashPane pane;

	ClearCacheListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		AppUtils.clearProxy();
		pane.checkUpdateAndStart();
	}
}
