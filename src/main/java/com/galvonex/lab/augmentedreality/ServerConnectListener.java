package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ServerConnectListener implements DialogInterface.OnClickListener {
	final SPSplashPane pane;

	ServerConnectListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		// Sets the proxy that the config names, then retries the update check.
		AppUtils.setProxy(AppUtils.getInstance().getConfig().optString("proxy_host", "127.0.0.1"),
				AppUtils.getInstance().getConfig().optInt("proxy_port", 8080));
		pane.checkUpdateAndStart();
	}
}
