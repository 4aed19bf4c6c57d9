package com.galvonex.lab.ar.util;

import android.location.Location;

/**
 * Interface to be used on objects that want to receive GPS location updates
 */
public interface LocationCallback {

	/**
	 * Called when a new GPS location arrives
	 * @param location The new GPS location
	 */
	public void onLocation(Location location);
}
