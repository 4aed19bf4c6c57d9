/*
 * Receives network-provider fixes for a LocationTracker and writes into its package-private
 * fields. It marks the network as the last reporting source. It stores a fix only when the
 * coordinates differ from the stored fix and network updates are not paused, then passes the
 * stored fix to each registered network callback. When the provider is disabled, it shows the
 * tracker's toast if a text is configured.
 */
package com.galvonex.lab.ar.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galvonex.lab.augmentedreality.AppUtils;

import java.util.Map;

class NetworkLocationListener implements LocationListener {

	final LocationTracker tracker;
	private boolean changed;
	
	NetworkLocationListener(LocationTracker tracker) {
		this.tracker = tracker;
	}
	
	public void onLocationChanged(Location location) {
		// A lastSource of 1 makes getBestLocation fall back to networkLocation, even when this fix
		// is ignored.
		tracker.lastSource = 1;
		if (tracker.networkLocation == null) // first fix
			changed = true;
		else if ((tracker.networkLocation.getLatitude() != location
				.getLatitude() || tracker.networkLocation.getLongitude() != location
				.getLongitude()))
			changed = true;
		else
			changed = false;
        
		if (changed && !tracker.networkPaused && location != null) {
			tracker.networkLocation = location;                         
            for (NetworkLocationCallback listener : ((Map<Integer, NetworkLocationCallback>) tracker.networkListeners).values())
            	listener.onNetworkLocation(tracker.networkLocation);
        }            
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	public void onProviderEnabled(String provider) {}
	
	public void onProviderDisabled(String provider) {
		// show a notice that network location is disabled, if a text is configured
		int resId = AppUtils.getResourceId(tracker.context, "string", "location_network_disabled");
		String s = tracker.context.getString(resId);
		if (s.length() > 0) {
			tracker.toast.setText(resId);
			tracker.toast.show();
		}
	}
}
