package com.galvonex.lab.ar.map;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;

/**
 * Bounding box of the GeoPoints added since the last clear. Its Points carry the latitude in x
 * and the longitude in y, both in microdegrees; each call returns a new Point, and an empty box
 * gives (0, 0).
 */
public class SpanCalculator {
	private int minLat, minLng, maxLat, maxLng;
	private boolean empty = true;

	public void add(GeoPoint p) {
		int lat = p.getLatitudeE6(), lng = p.getLongitudeE6();
		if (empty) {
			minLat = maxLat = lat;
			minLng = maxLng = lng;
			empty = false;
		} else {
			minLat = Math.min(minLat, lat);
			maxLat = Math.max(maxLat, lat);
			minLng = Math.min(minLng, lng);
			maxLng = Math.max(maxLng, lng);
		}
	}

	public void clear() {
		empty = true;
		minLat = minLng = maxLat = maxLng = 0;
	}

	public Point getNorthEast() {
		return new Point(maxLat, maxLng);
	}

	public Point getSouthWest() {
		return new Point(minLat, minLng);
	}

	public Point getCenter() {
		return new Point(minLat + (maxLat - minLat) / 2, minLng + (maxLng - minLng) / 2);
	}
}
