// Stand-in for the Google Maps v1 add-on interface (not served by any registry); only the members the app calls.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Pixel position of the point on the map view; a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
