/*
 * Drives SPNavigationPane in map mode against search state that PlaceDetailTest.searchResult puts
 * into the NearbySearch and PoiSearch singletons. Each test fills that state and sets
 * pref_navigation_type to 1 before it builds the activity. It then confirms the dialog shown at
 * start with clickOk, and only after that checks the map. The first test feeds a fix through
 * onLocation and compares the map centre and the distance text with values worked out through
 * CommonUtils. The second removes the title field from the detail record.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;
import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Map navigation (page 6) to the chosen place: the warning, the map mode, and a new fix moving the
 * user's pointer, turning it to the place and updating the distance.
 */
public class NavigationMapTest extends BehindTheCheck {

	@Test
	public void followsTheUserToThePlace() throws Exception {
		PlaceDetailTest.searchResult(3, PlaceDetailTest.DETAIL);
		Preferences.setInt(RuntimeEnvironment.getApplication(), "pref_navigation_type", 1);
		ActivityController<SPNavigationPane> controller = Robolectric.buildActivity(SPNavigationPane.class).setup();
		SPNavigationPane pane = controller.get();
		PlaceDetailTest.idle();
		// The start shows a dialog, and the map checks below hold only after its positive button
		// has been pressed.
		PlaceDetailTest.clickOk();
		assertEquals(View.VISIBLE, pane.mapView.getVisibility());
		assertTrue(pane.mapButton.isChecked());
		assertTrue(pane.camButton.isShown() && pane.mapButton.isShown());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0420);
		fix.setLongitude(121.5060);
		// onLocation is called directly with the fix; idle then runs whatever the call posted to
		// the main looper before the map is read.
		pane.onLocation(fix);
		PlaceDetailTest.idle();
		GeoCoordinate place = new GeoCoordinate(25.0372, 121.4999);
		GeoCoordinate user = new GeoCoordinate(25.0420, 121.5060);
		assertEquals(user.toGeoPoint(), pane.mapView.getMapCenter());
		// The expected text is worked out the way the pane is expected to work it out: the
		// distance is cast to an int, which truncates it, and that int goes through
		// formatDistance.
		String distance = CommonUtils.formatDistance((int) CommonUtils.distanceBetween(user, place));
		assertTrue(PlaceDetailTest.texts(pane.mapView), PlaceDetailTest.texts(pane.mapView).contains(distance));
		RuntimeEnvironment.setQualifiers("+land"); // turning the phone keeps the screen
		controller.configurationChange();
		// assertSame shows that the configuration change kept the same activity instead of
		// recreating it.
		assertSame(pane, controller.get());
		controller.pause().stop().destroy();
	}

	@Test
	public void opensForAPlaceWhoseDetailHasNoTitle() throws Exception {
		// Removing the 'u1' entry leaves a detail record with no title; the test only requires
		// that the pane opens in map mode and shows the distance.
		PlaceDetailTest.searchResult(3, PlaceDetailTest.DETAIL.replace("'u1':'Longshan Temple',", ""));
		Preferences.setInt(RuntimeEnvironment.getApplication(), "pref_navigation_type", 1);
		SPNavigationPane pane = Robolectric.buildActivity(SPNavigationPane.class).setup().get();
		PlaceDetailTest.idle();
		PlaceDetailTest.clickOk();
		assertEquals(View.VISIBLE, pane.mapView.getVisibility());
		// No fix is delivered here, so the distance is measured from the location that
		// searchResult sets on NearbySearch (25.0478, 121.5172) to the place (25.0372, 121.4999).
		String distance = CommonUtils.formatDistance((int) CommonUtils.distanceBetween(new GeoCoordinate(25.0478, 121.5172), new GeoCoordinate(25.0372, 121.4999)));
		assertTrue(PlaceDetailTest.texts(pane.mapView), PlaceDetailTest.texts(pane.mapView).contains(distance));
	}
}
