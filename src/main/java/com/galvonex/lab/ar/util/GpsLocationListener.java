/*
 * Receives GPS fixes for a LocationTracker and writes into its package-private fields. It marks
 * GPS as the last reporting source. It stores a fix only when the coordinates differ from the
 * stored fix and GPS is not paused, then passes the stored fix to each registered GPS callback.
 * When the provider is disabled, it shows the tracker's toast if a text is configured.
 */
package com.galvonex.lab.ar.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galvonex.lab.augmentedreality.AppUtils;

import java.util.Map;

class GpsLocationListener implements LocationListener {

	final LocationTracker tracker;
	private boolean changed;
	
	GpsLocationListener(LocationTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Set before any check, so even an unchanged or ignored fix makes getBestLocation fall
		// back to gpsLocation.
		tracker.lastSource = 0;
		// Compares only latitude and longitude, so a fix that differs only in altitude or accuracy
		// counts as unchanged.
		if (tracker.gpsLocation == null) // first fix
			changed = true;
		else if ((tracker.gpsLocation.getLatitude() != location
				.getLatitude() || tracker.gpsLocation.getLongitude() != location
				.getLongitude()))
			changed = true;
		else
			changed = false;
        
		if (changed && !tracker.gpsPaused && location != null) {
            tracker.gpsLocation = location;                         
            for (LocationCallback listener : ((Map<Integer, LocationCallback>) tracker.gpsListeners).values())
            	listener.onLocation(tracker.gpsLocation);            
        }
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
	public void onProviderDisabled(String provider) {
		// show a notice that GPS is disabled, if a text is configured
		int resId = AppUtils.getResourceId(tracker.context, "string", "location_gps_disabled");
		String s = tracker.context.getString(resId);
		// An empty configured string suppresses the toast.
		if (s.length() > 0) {
			tracker.toast.setText(resId);
			tracker.toast.show();
		}
	}	
}
