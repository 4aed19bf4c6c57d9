package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.lab.ar.data.SearchResult;
import com.galvonex.lab.ar.graphic.gl.Marker;
import com.google.android.maps.GeoPoint;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR view as the results and navigation screens host it: ar_main, the controller, results,
 * and heading from Robolectric's sensor shadow (phone upright, facing north).
 */
public class ArViewTest extends BehindTheCheck {
	Activity activity;
	int clicked = -1, page;
	long time = 1000;

	ArDisplayController host(boolean gl, int mode, JSONArray items) throws Exception {
		ReflectionHelpers.setField(AppUtils.getInstance(), "authType", gl ? AuthType.ADVANCED_TYPE : AuthType.BASIC_TYPE);
		ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).create();
		activity = ac.get();
		LayoutMetrics metrics = ((SPApp) activity.getApplication()).getHelper();
		ArDisplayController c = gl ? new ArGlRenderer(activity, metrics) : new ArDisplayController(activity, metrics);
		c.prepareWindow();
		c.forcePortrait();
		activity.setContentView(AppUtils.getResourceId(activity, "layout", "ar_main"));
		c.initDisplay(mode, AppUtils.getResourceId(activity, "layout", "ar_port"));
		ac.start().resume().visible();
		c.startSensors();
		c.setRotationCallback(new ArListener() {
			public void onRotation(float progress) {}
			public void onVisibleIndexes(Integer[] indexes) {}
			public void onItemClick(int index) { clicked = index; }
		});
		c.setPageCallback(p -> page = p);
		c.setResult(new SearchResult(items, new GeoPoint(25040000, 121500000), "d", true, true, 10));
		idle();
		return c;
	}

	/** Places north-west, north and north-east of the user, nearest first, then farther ones. */
	static JSONArray places(int n) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < n; i++) {
			items.put(new JSONObject().put("la", 25.041 + 0.001 * i).put("lo", 121.5 + 0.001 * (i % 3 - 1))
					.put("u1", "Place " + i).put("li", ""));
		}
		return items;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Accelerometer and magnetic readings of a phone held upright facing north. */
	void faceNorth(ArDisplayController c) {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		c.startOrientation();
		for (int i = 0; i < 60; i++) {
			for (Sensor s : new Sensor[] { acc, mag }) {
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
						.setValues(s == acc ? new float[] { 0, 9.81f, 0 } : new float[] { 0, -30, -30 })
						.setTimestamp((time += 50) * 1000000L).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
			}
		}
		idle();
	}

	@Test
	public void cameraViewShowsResultsByBearingOnWindowsAndRadar() throws Exception {
		ArDisplayController c = host(false, 0, places(13));
		faceNorth(c);
		assertEquals(13, c.radarView.getPoints().length);
		// the window of page 1 straight ahead (Place 1, north) is in view, the others by bearing
		View ahead = null;
		for (int i = 0; i < c.infoGroup.getChildCount(); i++) {
			View w = c.infoGroup.getChildAt(i);
			if ("Place 1".equals(((TextView) w.findViewById(AppUtils.getResourceId(activity, "id", "info_window_title"))).getText().toString())) ahead = w;
		}
		assertEquals(View.VISIBLE, ahead.getVisibility());
		int aheadIndex = Arrays.asList(c.getVisibleIndexes()).indexOf(ahead.getId() - 1);
		assertTrue(aheadIndex >= 0);
	}

	@Test
	public void nearFarButtonsPageAndTapOpensTheResult() throws Exception {
		AppUtils.getInstance().getConfig().put("frame_display", new JSONObject().put("enable_page_control", true));
		ArDisplayController c = host(false, 0, places(13));
		c.displayView.findViewById(AppUtils.getResourceId(activity, "id", "srch_far_ar_ib")).performClick();
		assertEquals(2, page);
		TextView label = (TextView) c.displayView.findViewById(AppUtils.getResourceId(activity, "id", "srch_up_text"));
		assertEquals("11-13 places", label.getText().toString());
		((android.view.ViewGroup) c.infoGroup.findViewById(1)).getChildAt(0).performClick();
		assertEquals(10, clicked);
	}

	@Test
	public void askingForTheSamePageLeavesPagingOpen() throws Exception {
		ArDisplayController c = host(false, 0, places(13));
		c.setPage(1);
		c.setPage(2);
		idle();
		assertEquals(2, page);
	}

	@Test
	public void renderer3dBuildsMarkersAndPicksTheTouchedOne() throws Exception {
		ArGlRenderer c = (ArGlRenderer) host(true, 0, places(3));
		final int[] ids = { 0 };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glGenTextures")) ((int[]) a[1])[(Integer) a[2]] = ++ids[0];
			return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
		});
		c.onSurfaceCreated(gl, null);
		c.onSurfaceChanged(gl, c.screenMin, c.screenMax);
		faceNorth(c);
		for (int i = 0; i < 60; i++) c.onDrawFrame(gl); // the intro pulls the camera in over 50 frames
		Marker[] markers = ReflectionHelpers.getField(c, "markers");
		for (int i = 0; i < 3; i++) {
			JSONObject point = c.getDataSource().getItems().optJSONObject(i);
			assertEquals(-point.optDouble("aa"), markers[point.optInt("_rid")].rotation, 1e-3);
		}
		long now = SystemClock.uptimeMillis();
		c.graphicView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c.screenMin / 2f, c.screenMax / 2f + 30, 0));
		idle();
		assertEquals("Place 1", c.getDataSource().getItems().optJSONObject(clicked).optString("u1"));
	}

	@Test
	public void navigationArrowTurnsWithHeading() throws Exception {
		ArDisplayController c = host(false, 1, new JSONArray().put(new JSONObject().put("la", 25.04).put("lo", 121.51).put("u1", "East Gate")));
		faceNorth(c);
		assertEquals("East Gate", c.naviTitle.getText().toString());
		// the target lies east and the phone faces north: the arrow points a quarter turn right
		float rotation = ReflectionHelpers.getField(c.displayView.findViewById(AppUtils.getResourceId(activity, "id", "navi_finger")), "rotation");
		assertEquals(90f, rotation, 1f);
	}

	@Test
	public void screenshotIsSavedIntoTheCreatedFolder() throws Exception {
		ArDisplayController c = host(false, 0, places(3));
		c.setScreenOrientation(false, true); // the camera tab turns the camera on
		idle();
		File shot = new File(AppUtils.screenshotDir + "/shot.jpg");
		final String[] saved = { null };
		PhotoCapture.capture(activity, shot.getPath(), c, path -> saved[0] = path);
		idle();
		assertEquals(shot.getPath(), saved[0]);
		assertTrue(shot.length() > 0);
	}
}
