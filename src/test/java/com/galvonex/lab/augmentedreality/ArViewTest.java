package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.MainScreenTest.idle;
import static com.galvonex.lab.augmentedreality.MainScreenTest.next;
import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.lab.ar.search.PoiSearch;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The camera tab of the results screen (page 3) after a search for restaurants at Taipei Main
 * Station, and the navigation screen (page 6) of a result, with Robolectric's location, sensor and
 * camera shadows fed by the test.
 */
public class ArViewTest extends BehindTheCheck {
	/** Magnetic field as a phone held upright feels it facing north, and facing east. */
	static final float[] NORTH = { 0, -30, -30 }, EAST = { -30, -30, 0 };
	static Sensor acc, mag;
	static long time;
	SPSearchPane pane;
	ArDisplayController ar;

	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Accelerometer, compass and orientation sensor on board (the last shows the camera tab), the user
	 * at Taipei Main Station, and the camera tab of the results of a search for restaurants.
	 */
	static SPSearchPane openCameraTab() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		for (Sensor s : new Sensor[] { acc, mag, ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION) })
			shadowOf(sensors).addSensor(s);
		shadowOf(locations()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 25.0478, 121.5172));
		AppUtils.setProxy("127.0.0.1", StubServer.start());
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();
		SPMainPane main = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class).setup().get();
		idle();
		MainScreenTest.tapSub(main, "Restaurants");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		SPSearchPane pane = Robolectric.buildActivity(SPSearchPane.class, next(main)).setup().visible().get();
		idle();
		pane.cameraToggle.performClick();
		idle();
		return pane;
	}

	/** The sensors' readings of a phone held upright in the given field, until the heading settles. */
	static void face(float[] field) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 150; i++)
			for (Sensor s : new Sensor[] { acc, mag })
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
						.setValues(s == acc ? new float[] { 0, 9.81f, 0 } : field).setTimestamp((time += 50) * 1000000L)
						.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		idle();
	}

	@Before
	public void open() throws Exception {
		pane = openCameraTab();
		ar = pane.searchService;
	}

	@After
	public void close() {
		AppUtils.clearProxy();
	}

	/** The info window titled so (its place is kept in its padding). */
	ViewGroup window(String title) {
		for (int i = 0; i < ar.infoGroup.getChildCount(); i++) {
			ViewGroup w = (ViewGroup) ar.infoGroup.getChildAt(i);
			if (title.equals(((TextView) w.findViewById(AppUtils.getResourceId(pane, "id", "info_window_title"))).getText().toString()))
				return w;
		}
		throw new AssertionError("no window " + title);
	}

	/** Degrees right of the middle of the screen at which the window titled so stands (all are as wide). */
	float offAxis(String title) {
		int width = ((ViewGroup) ar.infoGroup.findViewById(1)).getChildAt(0).getWidth();
		return (window(title).getPaddingLeft() + width / 2 - ar.visibleRect.centerX()) / ar.zoomFactor;
	}

	@Test
	public void cameraTabPlacesTheResultsByBearingAndDistanceAndOnTheRadar() throws Exception {
		face(NORTH);
		assertEquals(0, offAxis("Station Front Coffee"), 0.5); // 11 m north
		assertEquals(87, offAxis("Raohe Night Market"), 0.5); // 6 km east
		assertTrue(window("Raohe Night Market").getPaddingTop() < window("Station Front Coffee").getPaddingTop());
		face(EAST);
		assertEquals(-3, offAxis("Raohe Night Market"), 0.5);
		assertEquals(-90, offAxis("Station Front Coffee"), 0.5);
		// a dot for each result: the nearest in the middle, the farthest (15 km north-west) on the rim
		Point[] dots = ar.radarView.getPoints();
		float r = ar.radarView.getOuterRadius();
		assertEquals(11, dots.length);
		assertEquals(0, Math.hypot(dots[0].x - r, dots[0].y - r), 1.5);
		assertEquals(r, Math.hypot(dots[10].x - r, dots[10].y - r), 1.5);
		assertEquals(331 - 360, Math.toDegrees(Math.atan2(dots[10].x - r, r - dots[10].y)), 3);
	}

	@Test
	public void nearAndFarButtonsPageTheWindowsAndATapOpensTheDetail() throws Exception {
		View far = pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_far_ar_ib"));
		assertTrue(far.isShown());
		far.performClick();
		idle();
		ViewGroup last = (ViewGroup) ar.infoGroup.findViewById(1);
		assertEquals("Tamsui Old Street", ((TextView) last.findViewById(AppUtils.getResourceId(pane, "id", "info_window_title"))).getText());
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(View.INVISIBLE, window("Raohe Night Market").getVisibility());
		pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_near_ar_ib")).performClick();
		idle();
		assertEquals(View.VISIBLE, window("Raohe Night Market").getVisibility());
		window("Raohe Night Market").getChildAt(0).performClick();
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		assertEquals(SPPOIBasicInfoPane.class.getName(), next(pane).getComponent().getClassName());
		assertEquals("Raohe Night Market", PoiSearch.getInstance().getItem(0).getString("u1"));
	}

	@Test
	public void aTemplateFileThatDoesNotParseLeavesTheRadarWithoutWindows() throws Exception {
		java.nio.file.Files.write(new File(AppUtils.filesDirPath, "ar_ad.json").toPath(), "{\"android\":".getBytes());
		SPSearchPane plain = openCameraTab();
		face(NORTH);
		assertEquals(11, plain.searchService.radarView.getPoints().length);
		assertEquals(0, plain.searchService.infoGroup.getChildCount());
	}

	@Test
	public void menuSavesAScreenshotIntoTheFolderItCreates() {
		File folder = new File(AppUtils.screenshotDir);
		assertFalse(folder.exists());
		pane.openOptionsMenu();
		pane.openOptionsMenu(); // a second opening within two seconds takes the picture
		idle();
		File[] shots = folder.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
	}

	/** The navigation screen (page 6) to the place of the window tapped, as its detail's navigate button opens it. */
	ArDisplayController navigateTo(String title) throws Exception {
		window(title).getChildAt(0).performClick();
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		SPNavigationPane navigation = Robolectric.buildActivity(SPNavigationPane.class).setup().visible().get();
		idle();
		PlaceDetailTest.clickOk(); // the warning, then the camera mode
		return navigation.naviHelper;
	}

	static float arrow(ArDisplayController guide) {
		return ReflectionHelpers.getField(guide.displayView.findViewById(AppUtils.getResourceId(guide.context, "id", "navi_finger")), "rotation");
	}

	@Test
	public void navigationArrowTurnsWithTheHeading() throws Exception {
		ArDisplayController guide = navigateTo("Raohe Night Market");
		face(NORTH);
		assertEquals("Raohe Night Market", guide.naviTitle.getText().toString());
		assertEquals(86.4, arrow(guide), 1);
		face(EAST);
		assertEquals(86.4 - 90, arrow(guide), 1);
	}

	@Test
	public void navigationFollowsGpsAndNetworkFixesAndWarnsWhenGpsIsOff() throws Exception {
		ArDisplayController guide = navigateTo("Raohe Night Market");
		TextView distance = (TextView) guide.displayView.findViewById(AppUtils.getResourceId(pane, "id", "navi_finger_desc"));
		assertEquals("6.08km", distance.getText().toString());
		shadowOf(locations()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 25.06, 121.5774)); // 1 km north of it
		idle();
		face(EAST);
		assertEquals("996m", distance.getText().toString());
		assertEquals(90, arrow(guide), 1); // the market lies to the right
		shadowOf(locations()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 25.045, 121.5774)); // 660 m south of it
		idle();
		face(NORTH);
		assertEquals("664m", distance.getText().toString());
		assertEquals(0, arrow(guide), 1); // straight ahead
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "location_gps_disabled")), ShadowToast.getTextOfLatestToast());
	}
}
