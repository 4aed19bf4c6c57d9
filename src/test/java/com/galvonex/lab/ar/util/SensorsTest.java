/*
 * Robolectric tests for the main screen's prompts about switched-off location providers, and for
 * removing listeners by handle from the shared orientation sensor and location tracker. The prompt
 * test routes traffic through a local stub server and loads settings before building each screen.
 */
package com.galvonex.lab.ar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.ServiceConfig;
import com.welbedor.finger.search.house.BehindTheCheck;
import com.welbedor.finger.search.house.SPMainPane;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The main screen's notices of switched-off location providers, and the listener handles of the
 * shared location and heading sources (GPS and network fixes and the heading through the screens
 * are in ArViewTest).
 */
public class SensorsTest extends BehindTheCheck {

	@After
	public void close() {
		// Dropping the proxy after each test keeps later tests off the stub server's port.
		AppUtils.clearProxy();
	}

	@Test
	public void mainScreenAsksToSwitchOnTheProvidersThatAreOff() throws Exception {
		// Service files are fetched through the stub server before the settings file is loaded, so
		// each screen starts with settings in place.
		AppUtils.setProxy("127.0.0.1", StubServer.start());
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// dialog 1: both off, 2: GPS off, 3: network off
		String[] asks = { "confirm_location_setting", "confirm_location_gps_setting", "confirm_location_network_setting" };
		for (int id = 1; id <= 3; id++) {
			// Id 1 leaves both providers off, id 2 turns on only network so GPS is off, and id 3
			// turns on only GPS. Each case builds a fresh screen, so the dialog is chosen at
			// start.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, id == 3);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, id == 2);
			Activity main = Robolectric.buildActivity(SPMainPane.class).setup().get();
			AlertDialog asked = (AlertDialog) shadowOf(main).getDialogById(id);
			assertEquals(main.getString(AppUtils.getResourceId(main, "string", asks[id - 1])), shadowOf(asked).getMessage().toString());
			asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the click's posted work before the started intent is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void twoScreensListeningAtOnceEachStopOnTheirOwnHandle() {
		OrientationSensor sensor = AppUtils.locationProvider;
		LocationTracker tracker = AppUtils.locationService;
		OrientationListener heading = info -> { };
		LocationCallback fixes = location -> { };
		// The same listener is added twice, so each add must return its own handle for the two
		// removals to empty the list.
		int[] handles = { sensor.addListener(heading), sensor.addListener(heading), tracker.addGpsListener(fixes), tracker.addGpsListener(fixes) };
		sensor.removeListener(handles[0]);
		sensor.removeListener(handles[1]);
		assertTrue(sensor.listeners.isEmpty());
		tracker.removeGpsListener(handles[2]);
		tracker.removeGpsListener(handles[3]);
		assertTrue(tracker.gpsListeners.isEmpty());
	}
}
