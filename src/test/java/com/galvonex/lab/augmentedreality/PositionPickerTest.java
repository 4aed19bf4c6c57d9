/*
 * Tests SPConfigPositionPane against the StubServer. Before building the pane, each test points
 * AppUtils at the server as a proxy, loads the shipped settings and gives AddressSearch the server
 * URL taken from them; afterwards it clears the proxy. The pane starts at the position passed in
 * the lat and lng extras, in microdegrees. The tests drag the map, pick a county and town, or type
 * an address, then check the map centre or the result the pane finishes with.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvonex.lab.ar.search.AddressSearch;
import com.google.android.maps.GeoPoint;
import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The position picker (page 100): pick on the map with the address of its centre, the county and
 * town lists, the address search, and the result handed back to the caller.
 */
public class PositionPickerTest extends BehindTheCheck {

	ActivityController<SPConfigPositionPane> controller;
	SPConfigPositionPane pane;

	@Before
	public void open() throws Exception {
		// The order matters: the proxy first, then the settings, and only then getServerUrl, which
		// is read from those settings.
		AppUtils.setProxy("127.0.0.1", StubServer.start());
		PlaceDetailTest.loadSettings();
		AddressSearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getServerUrl());
		// the caller hands over the position it has (microdegrees), as OpenPositionClickListener does
		Intent start = new Intent().putExtra("lat", 25046000).putExtra("lng", 121510000);
		controller = Robolectric.buildActivity(SPConfigPositionPane.class, start).setup();
		pane = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		AppUtils.clearProxy();
	}

	/**
	 * Sends a down, a move and an up 10 ms apart, starting at point (100, 100). In
	 * picksOnTheMapAndHandsTheResultBack, a positive dy moves the centre north.
	 */
	void drag(float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		pane.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pane.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		pane.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void picksOnTheMapAndHandsTheResultBack() throws Exception {
		drag(0, 40);
		// the centre moved north; the idle tick after the drawing looks its address up
		pane.mapView.draw(new android.graphics.Canvas());
		// The address of the new centre arrives some time later, so the test polls the label.
		waitFor(() -> pane.centerAddressView.getText().toString().startsWith("No. 12, Yanping"));
		GeoPoint centre = pane.mapView.getMapCenter();
		// 25046000 is the starting latitude from the extras.
		assertTrue(centre.getLatitudeE6() > 25046000);
		pane.findViewById(AppUtils.getResourceId(pane, "id", "position_btn_finish")).performClick();
		// Finishing asks for confirmation; after OK the pane finishes with RESULT_OK.
		PlaceDetailTest.clickOk();
		assertTrue(pane.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pane).getResultCode());
		Intent result = shadowOf(pane).getResultIntent();
		// The result carries the centre in the same microdegree extras, lat and lng, plus the text
		// of the address label.
		assertEquals(centre.getLatitudeE6(), result.getIntExtra("lat", 0));
		assertEquals(centre.getLongitudeE6(), result.getIntExtra("lng", 0));
		assertEquals(pane.centerAddressView.getText().toString(), result.getStringExtra("address"));
	}

	@Test
	public void listsCountiesAndTownsAndMovesToTheTown() {
		pane.countySearchButton.performClick();
		// Idling lets the county list fill before it is counted; selecting position 1 needs at
		// least two entries.
		PlaceDetailTest.idle();
		assertTrue(pane.countySpinner.getCount() > 1);
		pane.countySpinner.setSelection(1);
		PlaceDetailTest.idle();
		assertTrue(pane.townSpinner.getCount() > 0);
		// After the town list fills, a dialog appears whose OK moves the map to the selected town.
		PlaceDetailTest.clickOk();
		android.database.Cursor town = (android.database.Cursor) pane.townSpinner.getSelectedItem();
		// The town's lat column is in degrees; times 1E6, with the int cast truncating, it gives
		// the map's microdegree latitude.
		assertEquals((int) (town.getDouble(town.getColumnIndex("lat")) * 1E6), pane.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void findsAnAddress() throws Exception {
		pane.addressSearchButton.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId(pane, "id", "position_address_input")))
				.setText("Longshan Temple");
		PlaceDetailTest.clickOk();
		// The answer is handled some time after OK. 25037200 and 121499900 are (25.0372, 121.4999)
		// in microdegrees, the coordinates that DETAIL gives Longshan Temple.
		waitFor(() -> pane.mapView.getMapCenter().getLatitudeE6() == 25037200);
		assertEquals(121499900, pane.mapView.getMapCenter().getLongitudeE6());
	}
}
