package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ServerConnectListener implements DialogInterface.OnClickListener {
	final SPSplashPane pane;

	ServerConnectListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		// Sets the fixed proxy, then retries the update check.
		AppConfig.setProxy("10.160.3.88", 8080);
		pane.checkUpdateAndStart();
	}
}
