package com.galvonex.lab.ar.util;

import android.location.Location;

/**
 * Interface to be used on objects that want to receive locations from the network location provider
 */
public interface NetworkLocationCallback {

	/**
	 * Called when a new network location arrives
	 * @param location The location coming from the network location provider
	 */
	public void onNetworkLocation(Location location);
}
