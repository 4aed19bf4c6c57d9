package com.galvonex.lab.ar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The location and heading services, fed by Robolectric's location and sensor shadows. */
public class SensorsTest extends BehindTheCheck {
	final Application app = RuntimeEnvironment.getApplication();
	Location gps, network;

	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationTrackerDeliversGpsAndNetworkFixesAndWarnsWhenGpsIsOff() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationTracker tracker = new LocationTracker(app);
		tracker.resume();
		tracker.addGpsListener(l -> gps = l);
		tracker.addNetworkListener(l -> network = l);
		Location a = fix(LocationManager.GPS_PROVIDER, 25.04, 121.5), b = fix(LocationManager.NETWORK_PROVIDER, 25.05, 121.51);
		shadowOf(lm).simulateLocation(a);
		shadowOf(lm).simulateLocation(b);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.04, gps.getLatitude(), 1e-9);
		assertEquals(25.05, network.getLatitude(), 1e-9);
		assertSame(network, tracker.getBestLocation());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(com.galvonex.lab.augmentedreality.AppUtils.getResourceId(app, "string", "location_gps_disabled")),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orientationSensorTurnsAccelerometerAndCompassIntoHeading() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		OrientationSensor sensor = new OrientationSensor(app);
		final float[][] heading = { null };
		final float[][] matrix = { null };
		sensor.addListener(v -> heading[0] = v);
		sensor.addUpdateListener((m, rotation) -> matrix[0] = m);
		sensor.startListening();
		long t = 1000;
		// upright, facing east: the field's horizontal part lies along the device's -X
		for (int i = 0; i < 60; i++) {
			for (Sensor s : new Sensor[] { acc, mag }) {
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
						.setValues(s == acc ? new float[] { 0, 9.81f, 0 } : new float[] { -30, -30, 0 })
						.setTimestamp((t += 50) * 1000000L).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
			}
		}
		assertEquals(16, matrix[0].length);
		assertEquals(90f, heading[0][0], 1f);
	}
}
