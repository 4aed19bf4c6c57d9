/*
 * Draws a pointer icon at a map location and handles taps on it. draw moves the canvas origin to
 * the location's pixel before drawing the icon, so the icon's bounds are offsets from that pixel.
 * onTap converts both the location and the tap to pixels and tests their difference against those
 * same bounds.
 */
package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Pointer icon at a location, turned to the heading (the bearing to the destination). A tap on
 * the icon goes to the tap listener.
 */
public class FingerOverlay extends OrientationOverlay {

	public FingerOverlay(Context context, MapView mapView, GeoPoint location, Drawable icon) {
		super(context, mapView, location, icon);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || location == null)
			return;
		Point point = mapView.getProjection().toPixels(location, null);
		canvas.save();
		canvas.translate(point.x, point.y);
		// A negative heading draws the icon unrotated instead of hiding it.
		if (heading >= 0)
			canvas.rotate(heading);
		icon.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (location == null || getTapListener() == null)
			return false;
		Point at = mapView.getProjection().toPixels(location, null);
		Point tap = mapView.getProjection().toPixels(p, null);
		Rect bounds = icon.getBounds();
		// Example: location at pixel (200, 300) and a tap at (210, 295) tests (10, -5) against the
		// icon bounds.
		if (!bounds.contains(tap.x - at.x, tap.y - at.y))
			return false;
		getTapListener().onTapped(p, mapView);
		return true;
	}
}
