/*
 * Opens SPSearchPane from the Intent that the main screen starts after a tap on Restaurants.
 * Checks paging, the range dialog, the map tab, the search settings screen and what opening a
 * detail records. The tests read NearbySearch and QueryParams, singletons that the results screen
 * fills. They wait on started Intents and take them with next. The answer holds 11 places, shown
 * 10 per page.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.MainScreenTest.idle;
import static com.galvonex.lab.augmentedreality.MainScreenTest.next;
import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.lab.ar.map.MapAspectOverlay;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.QueryParams;
import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The results screen (page 3) opened by a nearby search of the main screen, and the search
 * settings tab, against the stand-in server.
 */
public class SearchResultsTest extends BehindTheCheck {

	ActivityController<SPSearchPane> controller;
	SPSearchPane pane;

	@Before
	public void open() throws Exception {
		SPMainPane main = MainScreenTest.openMain().get();
		MainScreenTest.tapSub(main, "Restaurants");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// next takes the Intent off the main screen's queue, and the results pane is built from
		// it.
		pane = (controller = Robolectric.buildActivity(SPSearchPane.class, next(main)).setup()).get();
		idle();
	}

	@After
	public void close() {
		AppUtils.clearProxy();
	}

	@Test
	public void pagesOfTenAndTheDetailOfAResult() throws Exception {
		// getStatusCode gives 11 here, the same total that the label reports, while the first page
		// shows 10 rows.
		assertEquals(11, NearbySearch.getInstance().getStatusCode());
		assertEquals(10, pane.resultList.getAdapter().getCount());
		assertEquals("Total 11 places", ((TextView) pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_total_text"))).getText().toString());
		assertFalse(pane.findViewById(AppUtils.getResourceId(pane, "id", "navi_cam_btn")).isShown()); // the navigation screen's
		assertTrue(pane.farButton.isEnabled());
		// farButton loads the next page: 11 minus 10 leaves 1 row, and with no further page the
		// button is disabled.
		pane.farButton.performClick();
		idle();
		assertEquals(1, pane.resultList.getAdapter().getCount());
		assertTrue(!pane.farButton.isEnabled());
		pane.resultList.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		Intent detail = next(pane);
		assertEquals(SPPOIBasicInfoPane.class.getName(), detail.getComponent().getClassName());
		// PoiSearch now holds the detail of the single row opened.
		assertEquals("Tamsui Old Street", com.galvonex.lab.ar.search.PoiSearch.getInstance().getItem(0).getString("u1"));
	}

	@Test
	public void rangeDialogSearchesAgainWithTheAmount() throws Exception {
		pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_range_btn")).performClick();
		AlertDialog scope = (AlertDialog) ShadowDialog.getLatestDialog();
		// Progress 0 is the seek bar's lowest amount. The new search answers 10, which fills one
		// page exactly and leaves farButton disabled.
		pane.amountSeekBar.setProgress(0);
		scope.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> NearbySearch.getInstance().getStatusCode() == 10);
		idle();
		assertEquals(10, pane.resultList.getAdapter().getCount());
		assertTrue(!pane.farButton.isEnabled());
	}

	@Test
	public void mapTabShowsPinsRangeAndCompass() {
		pane.mapToggle.performClick();
		idle();
		assertEquals(View.VISIBLE, pane.mapView.getVisibility());
		assertEquals(View.VISIBLE, pane.compassView.getVisibility());
		// One pin for each row of the page, 10 in all, with MapAspectOverlay first among the
		// overlays.
		assertEquals(10, pane.pinOverlay.size());
		assertTrue(pane.mapView.getOverlays().get(0) instanceof MapAspectOverlay);
		int[] zoom = new int[2], range = new int[2];
		pane.zoomLayout.getLocationOnScreen(zoom);
		pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_range_btn")).getLocationOnScreen(range);
		// The zoom controls must begin at or below the bottom edge of the range button.
		assertTrue(zoom[1] >= range[1] + pane.findViewById(AppUtils.getResourceId(pane, "id", "srch_range_btn")).getHeight());
		RuntimeEnvironment.setQualifiers("+land"); // turning the phone keeps the screen
		controller.configurationChange();
		assertSame(pane, controller.get());
	}

	@Test
	public void searchSettingsAreSaved() {
		SPConfigSearchPane settings = Robolectric.buildActivity(SPConfigSearchPane.class).setup().get();
		idle();
		ListView types = (ListView) settings.findViewById(AppUtils.getResourceId(settings, "id", "search_type")); // List, Map
		assertEquals(2, types.getChildCount());
		// Both rows, List and Map, must fit within the list's height.
		assertTrue(types.getChildAt(1).getBottom() <= types.getHeight());
		((android.widget.SeekBar) settings.findViewById(AppUtils.getResourceId(settings, "id", "search_amount"))).setProgress(5);
		settings.searchTypeBoxes[1].performClick();
		settings.onPause();
		// onPause saves the settings: progress 5 is stored as an amount of 15, and the second type
		// box as type 1.
		assertEquals(15, Preferences.getInt(settings, "pref_search_amount"));
		assertEquals(1, Preferences.getInt(settings, "pref_search_type"));
	}

	@Test
	public void aSecondDetailRecordsOnlyItsOwnPlace() throws Exception {
		// Each opened detail adds three entries to QueryParams, and the entry at before holds the
		// uid of the opened row. After the second open the count is still before + 3, so the first
		// open's entries are not kept.
		int before = QueryParams.getInstance().getCount();
		for (int i = 0; i < 2; i++) {
			pane.resultList.performItemClick(null, i, i);
			waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
			next(pane);
			assertEquals(before + 3, QueryParams.getInstance().getCount());
			assertEquals("uid=" + NearbySearch.getInstance().getItem(i).getString("u"), QueryParams.getInstance().encodeRangeRaw(before, before));
			// pause and resume bring the pane back to the foreground for the next tap.
			controller.pause().resume();
		}
	}
}
