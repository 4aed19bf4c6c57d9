// Stand-in for the Google Maps v1 add-on class (not served by any registry); only the members the app calls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;

/**
 * Has no location providers of its own: the app's subclass feeds and draws the location.
 */
public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}

	public GeoPoint getMyLocation() {
		return null;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
	}
}
