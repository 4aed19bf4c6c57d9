/*
 * Map overlay that draws a route as a line of moving arrows. Points come from KML coordinates or a
 * ready GeoPoint list; an empty source leaves points null, so draw does nothing. initRoute centres
 * the map between the first and last point and prepares paint and arrow shape, and draw projects
 * the points each frame and strokes them with an arrow dash whose phase shifts one pixel per
 * frame.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;

import com.galvonex.lab.ar.map.KmlData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class PolylineOverlay extends Overlay {
	ArrayList points;
	private int color = Color.MAGENTA;
	private Paint strokePaint;
	private Path dashPath;
	private float dashPhase;

	public PolylineOverlay(KmlData kml, MapView mapView) {
		if (kml.coordinates.length > 0) {
			points = new ArrayList();
			for (int idx = 0; idx < kml.coordinates.length; idx++) {
				// coordinates are stored as {longitude, latitude}
				GeoPoint gp = new GeoPoint((int)(kml.coordinates[idx][1] * 1e6), (int)(kml.coordinates[idx][0] * 1e6));
				points.add(gp);
			}
			initRoute(mapView);
		}
	}
	public PolylineOverlay(ArrayList articles, MapView mapView, int color) {
		if (articles.size() > 0) {
			this.color = color;
			// The given list itself is kept, not a copy.
			points = articles;
			initRoute(mapView);
		}
	}

	/**
	 * Arrow outline 12px long and 8px tall pointing along +x, which the ROTATE style turns to
	 * follow the line.
	 */
	private Path buildArrowPath() {
		Path dPath = new Path();
		dPath.moveTo(4f, 0f);
		dPath.lineTo(0f, -4f);
		dPath.lineTo(8f, -4f);
		dPath.lineTo(12f, 0f);
		dPath.lineTo(8f, 4f);
		dPath.lineTo(0f, 4f);
		return dPath;
	}

	private void initRoute(MapView mapView) {
		int sz = points.size();
		int startLat = ((GeoPoint)points.get(0)).getLatitudeE6();
		int startLng = ((GeoPoint)points.get(0)).getLongitudeE6();
		int endLat = ((GeoPoint)points.get(sz - 1)).getLatitudeE6();
		int endLng = ((GeoPoint)points.get(sz - 1)).getLongitudeE6();

		// Midpoint by half the difference: latitudes 25000000 and 25100000 give 25050000.
		int center_lat = startLat + (endLat - startLat) / 2;
		int center_lng = startLng + (endLng - startLng) / 2;
		GeoPoint center = new GeoPoint(center_lat, center_lng);
		MapController mc = mapView.getController();
		mc.animateTo(center);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(8f);
		strokePaint.setColor(color);
		dashPath = buildArrowPath();
	}

	/**
	 * Points are projected afresh on each call, so the line follows pans and zooms.
	 */
	private Path buildRoutePath(MapView mapView) {
		Path path = new Path();
		Point nextPoint = new Point();

		Projection projection = mapView.getProjection();
		if (points != null) {
			for (int idx = 0; idx < points.size(); idx++) {
				projection.toPixels((GeoPoint)points.get(idx), nextPoint);
				if (idx == 0)
					path.moveTo(nextPoint.x, nextPoint.y);
				else
					path.lineTo(nextPoint.x, nextPoint.y);
			}
		}
		return path;
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// Drawing happens only in the shadow pass, and only for a route with points; returning
		// true asks for another draw, which keeps the arrows moving.
		if (shadow && points != null) {
			super.draw(canvas, mapView, shadow);
			// One arrow every 16px; ComposePathEffect applies the 10px corner rounding first and
			// stamps the arrows on the rounded path.
			PathDashPathEffect pdpe = new PathDashPathEffect(dashPath, 16f, dashPhase, PathDashPathEffect.Style.ROTATE);
			CornerPathEffect cpe = new CornerPathEffect(10f);
			ComposePathEffect dashEffect = new ComposePathEffect(pdpe, cpe);
			// shift the dash phase each frame so the arrows move along the route
			dashPhase -= 1f;
			strokePaint.setPathEffect(dashEffect);
			Path routePath = buildRoutePath(mapView);
			canvas.drawPath(routePath, strokePaint);
			return true;
		} else {
			return false;
		}
	}
}
