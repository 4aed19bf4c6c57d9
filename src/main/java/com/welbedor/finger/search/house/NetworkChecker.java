/*
 * Asks the system connectivity service afresh on each call whether its active network is
 * connected.
 */
package com.welbedor.finger.search.house;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
class NetworkChecker {

	private final Context context;

	NetworkChecker(final Context context) {
		this.context = context;
	}

	boolean isConnected() {
		final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}
}
