package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Heading cone at the user's location, turned by the orientation sensor's heading. Nothing is
 * drawn without a location or before a heading arrives.
 */
public class MapAspectOverlay extends OrientationOverlay {

	public MapAspectOverlay(Context context, MapView mapView, GeoPoint location, Drawable icon) {
		super(context, mapView, location, icon);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || location == null || heading < 0)
			return;
		Point point = mapView.getProjection().toPixels(location, null);
		canvas.save();
		canvas.translate(point.x, point.y);
		canvas.rotate(heading);
		icon.draw(canvas);
		canvas.restore();
	}
}
