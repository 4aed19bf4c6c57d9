/*
 * Abstract map overlay holding a point, an icon and a heading kept current by an orientation
 * sensor. startListening creates the sensor and subscribes to it only when AppUtils reports
 * location as unavailable. Each reading stores the values, takes the first one as the heading and
 * invalidates the map so it redraws. stopListening removes the subscription and drops the sensor,
 * and setHeading lets callers supply a heading directly.
 */
package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.util.OrientationListener;
import com.galvonex.lab.ar.util.OrientationSensor;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public abstract class OrientationOverlay extends Overlay implements OrientationListener {
	private static final String TAG = OrientationOverlay.class.getSimpleName();
	protected boolean listening;
	protected Drawable icon;
	protected GeoPoint location;
	/**
	 * Stays at -1 until a heading is set or a sensor reading arrives.
	 */
	protected float heading = -1.0f;
	protected float[] orientationValues;
	private Context context;
	private MapView mapView;
	private TapListener tapListener;
	private int sensorListenerId = -1;
	private OrientationSensor sensorManager;

	public OrientationOverlay(Context context, MapView mapView,	GeoPoint location, Drawable icon) {
		this.context = context;
		this.mapView = mapView;
		this.location = location;
		this.icon = icon;
	}

	public void setHeading(float heading) {
		this.heading = heading;
		// Marks listening as true even though no sensor is registered; stopListening then only
		// clears the flag.
		listening = true;
	}

	public final void setTapListener(TapListener listener) {
		tapListener = listener;
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	public boolean startListening() {
		// The sensor starts only when AppUtils reports location as unavailable. Otherwise nothing
		// is registered and false is returned.
		if (!AppUtils.isLocationUnavailable())
			return false;
		sensorManager = new OrientationSensor(context);
		listening = sensorManager.startListening();
		if (listening)
			sensorListenerId = sensorManager.addListener(this);
		return listening;
	}

	public void stopListening() {
		if (sensorManager != null) {
			// The listener is removed only when startListening succeeded, since only then is the
			// id valid.
			if (listening) {
				sensorManager.removeListener(sensorListenerId);
				sensorManager.stopListening();
			}
			sensorManager = null;
		}
		listening = false;
	}

	public final TapListener getTapListener() {
		return tapListener;
	}

	@Override
	public void onOrientationChanged(float[] values) {
		orientationValues = values;
		heading = orientationValues[0];
		mapView.invalidate();
	}

	public GeoPoint getLocation() {
		return location;
	}

	public Drawable getIcon() {
		return icon;
	}
}
