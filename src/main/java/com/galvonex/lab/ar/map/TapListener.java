/*
 * Callback that receives a tapped point and the map it was tapped on.
 */
package com.galvonex.lab.ar.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public interface TapListener {
	void onTapped(GeoPoint geoPoint, MapView mapView);
}
