package com.galvonex.lab.ar.map;

import com.google.android.maps.GeoPoint;

/**
 * A position in decimal degrees. The fields may be written in place; GeoPoint conversions
 * truncate to microdegrees.
 */
public class GeoCoordinate {
	public double latitude;
	public double longitude;

	public GeoCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static GeoCoordinate fromGeoPoint(GeoPoint p) {
		return new GeoCoordinate(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
	}

	public GeoPoint toGeoPoint() {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	public GeoPoint getPoint() {
		return toGeoPoint();
	}

	public GeoCoordinate copy() {
		return new GeoCoordinate(latitude, longitude);
	}
}
