/*
 * Reaches SPPOIMoreInfoPane through PlaceDetailTest.tapResult with the keyword park, for which the
 * first test asserts that the results screen starts this page for Memorial Hall Park. That test
 * checks the loaded address and fetches the same address through AppUtils.proxy to check the page
 * body. It then adds the place to the favourites and checks that the reload button reloads the
 * page once. The second test checks that the WebViewClient lets the page itself load a link whose
 * query holds a mailto address. Each test clears the proxy at its end.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.welbedor.finger.search.house.BehindTheCheck;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The web page of a place (page 5) as a keyword search's result opens it: the page, its favourite dialog and reload.
 */
public class PlaceWebPageTest extends BehindTheCheck {

	@Test
	public void showsThePlacesPageAddsItToTheFavouritesAndReloads() throws Exception {
		Intent open = PlaceDetailTest.tapResult("park", "Memorial Hall Park");
		assertEquals(SPPOIMoreInfoPane.class.getName(), open.getComponent().getClassName());
		ActivityController<SPPOIMoreInfoPane> controller = Robolectric.buildActivity(SPPOIMoreInfoPane.class, open).setup();
		SPPOIMoreInfoPane pane = controller.get();
		String url = shadowOf(pane.webView).getLastLoadedUrl();
		assertEquals("http://page.stand-in.test/page?uid=P005", url);
		// what the web view gets from that address through the app's proxy
		String page = new String(StubServer.readAll(new URL(url).openConnection(AppUtils.proxy).getInputStream()), "UTF-8");
		assertTrue(page, page.contains("<h1>Memorial Hall Park</h1>") && page.contains("No. 21, Zhongshan S. Rd."));
		View fav = pane.findViewById(AppUtils.getResourceId(pane, "id", "more_fav"));
		assertEquals(View.VISIBLE, fav.getVisibility());
		fav.performClick();
		// OK on the favourite prompt. The outcome arrives as a new dialog, and here it is the
		// message, not the title, that holds poi_fav_success.
		PlaceDetailTest.clickOk();
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "poi_fav_success")),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(new PlaceDao(pane).hasFavoriteForUid("P005"));
		// Reload calls are counted before the click, so exactly one more is expected after it.
		int loads = shadowOf(pane.webView).getReloadInvocations();
		pane.findViewById(AppUtils.getResourceId(pane, "id", "more_button_3")).performClick();
		assertEquals(loads + 1, shadowOf(pane.webView).getReloadInvocations());
		controller.pause().stop().destroy();
		AppUtils.clearProxy();
	}

	@Test
	public void aLinkWithAMailAddressInItsQueryLoadsInThePage() throws Exception {
		ActivityController<SPPOIMoreInfoPane> controller = Robolectric.buildActivity(SPPOIMoreInfoPane.class,
				PlaceDetailTest.tapResult("park", "Memorial Hall Park")).setup();
		SPPOIMoreInfoPane pane = controller.get();
		// false from shouldOverrideUrlLoading means the WebView loads the link itself, and no
		// activity is started for the mailto text in the query.
		assertFalse(shadowOf(pane.webView).getWebViewClient().shouldOverrideUrlLoading(pane.webView,
				"http://page.stand-in.test/contact?reply=mailto:info@page.stand-in.test"));
		assertNull(shadowOf(pane).getNextStartedActivity());
		controller.pause().stop().destroy();
		AppUtils.clearProxy();
	}
}
