/*
 * Keeps the tracker's gpsFixed flag current: true after the first fix, false once GPS stops, and
 * unchanged by other status events.
 */
package com.galvonex.lab.ar.util;

import android.location.GpsStatus;

class GpsStatusCallback implements GpsStatus.Listener {

	final LocationTracker tracker;
	
	GpsStatusCallback(LocationTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void onGpsStatusChanged(int event) {
    	switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			tracker.gpsFixed = true;
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			tracker.gpsFixed = false;
			break;
		}
	}   
}
