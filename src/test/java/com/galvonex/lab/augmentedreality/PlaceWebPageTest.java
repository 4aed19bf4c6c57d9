package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galvonex.lab.ar.prefs.Preferences;
import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web page of a place (page 5) as the detail's bubble opens it: its favourite dialog and reload.
 */
public class PlaceWebPageTest extends BehindTheCheck {

	@Test
	public void addsThePageToTheFavouritesAndReloads() throws Exception {
		PlaceDetailTest.searchResult(3, PlaceDetailTest.DETAIL);
		// the service the user chose on the main screen
		Preferences.setString(RuntimeEnvironment.getApplication(), "pref_main_serv_id", "S01");
		Intent open = new Intent().putExtra("moreurl", true).putExtra("search", true).putExtra("title", "Longshan Temple");
		ActivityController<SPPOIMoreInfoPane> controller = Robolectric.buildActivity(SPPOIMoreInfoPane.class, open).setup();
		SPPOIMoreInfoPane pane = controller.get();
		assertEquals("http://detail.stand-in.test/page/P004", shadowOf(pane.webView).getLastLoadedUrl());
		View fav = pane.findViewById(AppUtils.getResourceId(pane, "id", "more_fav"));
		assertEquals(View.VISIBLE, fav.getVisibility());
		fav.performClick();
		PlaceDetailTest.clickOk();
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "poi_fav_success")),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(new PlaceDao(pane).hasFavoriteForUid("P004"));
		int loads = shadowOf(pane.webView).getReloadInvocations();
		pane.findViewById(AppUtils.getResourceId(pane, "id", "more_button_3")).performClick();
		assertEquals(loads + 1, shadowOf(pane.webView).getReloadInvocations());
		controller.pause().stop().destroy();
	}
}
