/*
 * Drives the main screen, SPMainPane, against StubServer and follows what it starts: the gallery
 * and sub list, the keyword pane, dialogs, saved places and searches. Before each test the app is
 * pointed at the server, settings are installed and the screen is started, and the proxy is
 * cleared after each test. A tap is checked through the intent it starts, which next takes from
 * the queue, or through singletons such as NearbySearch that the search fills. The static helpers
 * idle, next and endAnimations are also used by other test classes.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.welbedor.finger.search.house.BehindTheCheck;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The main screen (page 1) and what it opens, against the stand-in server.
 */
public class MainScreenTest extends BehindTheCheck {

	/**
	 * The controller is kept so a test can pause, stop, destroy and rebuild the activity to act
	 * out leaving and reopening the app.
	 */
	ActivityController<com.welbedor.finger.search.house.SPMainPane> controller;
	SPMainPane pane;

	@Before
	public void open() throws Exception {
		controller = openMain();
		pane = controller.get();
	}

	/** Points the app at the stand-in server, installs the shipped settings and starts the main screen. */
	static ActivityController<com.welbedor.finger.search.house.SPMainPane> openMain() throws Exception {
		// The proxy must be set before the service files are updated and settings loaded, since
		// both fetch from the server.
		AppUtils.setProxy("127.0.0.1", StubServer.start());
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();
		ActivityController<com.welbedor.finger.search.house.SPMainPane> main = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class).setup();
		// Lets the work the screen posts while starting run before any test looks at it.
		idle();
		return main;
	}

	@After
	public void close() {
		AppUtils.clearProxy();
	}

	static void idle() {
		// Runs every main-looper task due within the next two seconds of Robolectric's clock,
		// moving the clock forward as it goes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Plays the animations running on the views to their ends, as drawing frames would. */
	static void endAnimations(View... views) {
		// The first call starts an animation that has no start time yet, and the second lands one
		// millisecond past its offset plus duration, so it ends and its end listeners run.
		long now = AnimationUtils.currentAnimationTimeMillis();
		for (View v : views) {
			Animation a = v.getAnimation();
			if (a != null) {
				a.getTransformation(now, new Transformation());
				a.getTransformation(now + a.getStartOffset() + a.getDuration() + 1, new Transformation());
			}
		}
	}

	/** Taps the sub list row of the given name. */
	static void tapSub(SPMainPane pane, String name) {
		ListView list = pane.listView;
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Rows that are not maps are skipped, and the label under subServiceNames[1] is
			// matched by prefix, so a name matches even when a count such as (2) follows it.
			if (row instanceof Map && String.valueOf(((Map) row).get(pane.subServiceNames[1])).startsWith(name)) {
				// A null view is enough here, because the list's item click listener is only given
				// the position and id.
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails rather than passing quietly when no row has the name.
		throw new AssertionError("no row " + name);
	}

	static Intent next(Activity activity) {
		// Unlike peekNextStartedActivity, this removes the intent from the queue, so two calls
		// return two successive starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void chooserSubListArrowsKeywordPaneAndQuit() {
		// The gallery holds four services; selecting index 1 switches the title to Shops and saves
		// 0002 as the main service.
		assertEquals(4, pane.subGallery.getAdapter().getCount());
		assertEquals("Food", pane.serviceTitle.getText().toString());
		pane.subGallery.setSelection(1);
		idle();
		assertEquals("Shops", pane.serviceTitle.getText().toString());
		assertEquals("0002", com.galvonex.lab.ar.prefs.Preferences.getString(pane, "pref_main_serv_id"));
		assertEquals("Markets", ((Map) pane.listView.getItemAtPosition(1)).get(pane.subServiceNames[1]));

		pane.keywordBtn.performClick();
		assertEquals(View.VISIBLE, pane.keywordPane.getVisibility());
		assertEquals(View.GONE, pane.contentPane.getVisibility());
		// The first back press only closes the keyword pane; the second, with nothing left open,
		// asks to quit, and the negative button keeps the screen open.
		back();
		assertEquals(View.INVISIBLE, pane.keywordPane.getVisibility());
		assertEquals(View.VISIBLE, pane.contentPane.getVisibility());
		back();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "confirm_quit_app")), shadowOf(quit).getTitle().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(pane.isFinishing());

		pane.upArrow.performClick();
		// Robolectric draws no frames, so the collapse ends, and the arrows and gallery take their
		// final visibility, only once these animations are played out.
		endAnimations((View) pane.upArrow.getParent(), pane.subGallery);
		assertEquals(View.VISIBLE, pane.downArrow.getVisibility());
		assertEquals(View.GONE, pane.subGallery.getVisibility());
		pane.keywordBtn.performClick();
		assertEquals(View.VISIBLE, pane.keywordPane.getVisibility());
		// The down arrow also closes a keyword pane left open.
		pane.downArrow.performClick();
		assertEquals(View.INVISIBLE, pane.keywordPane.getVisibility());
		assertEquals(View.VISIBLE, pane.contentPane.getVisibility());
	}

	void back() {
		pane.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aboutPageFromTheButtonAndTheMenu() {
		pane.aboutBtn.performClick();
		Intent about = next(pane);
		assertEquals(SPPOIMoreInfoPane.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getStringExtra("url").startsWith("http://file.stand-in.test/file?"));
		assertTrue(about.getStringExtra("url").contains("q=about"));
		// The menu item main_aboutus must open the same about URL as the button.
		pane.onMenuItemSelected(0, new RoboMenuItem(AppUtils.getResourceId(pane, "id", "main_aboutus")));
		assertEquals(about.getStringExtra("url"), next(pane).getStringExtra("url"));
	}

	@Test
	public void newVersionDialogOpensTheStorePage() {
		// A version older than the 1.0 offered by the server; the check runs only when the screen
		// is created, hence the rebuild.
		AppUtils.versionName = "0.9";
		controller.pause().stop().destroy();
		pane = (controller = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class).setup()).get();
		AlertDialog update = (AlertDialog) shadowOf(pane).getDialogById(5);
		assertTrue(((TextView) update.findViewById(AppUtils.getResourceId(pane, "id", "display_txt"))).getText().toString()
				.startsWith("Version 1.0 is the newest version."));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + AppUtils.appId, next(pane).getDataString());
	}

	@Test
	public void newServiceNoticeOnceAndFeedbackReminderOnTheFifthOpening() {
		// This dialog appears on the first opening only; the loop below asserts it is gone on each
		// of the four later openings.
		assertEquals("Welcome to Finger Search House.", ((TextView) shadowOf(pane).getDialogById(6).findViewById(
				AppUtils.getResourceId(pane, "id", "display_txt"))).getText().toString());
		// Clearing the stop flag makes the feedback reminder count openings: it is absent on
		// openings one to four and shown on the fifth.
		com.galvonex.lab.ar.prefs.Preferences.setBoolean(pane, "pref_main_stop_remind_feedback", false);
		for (int i = 0; i < 4; i++) {
			assertNull(shadowOf(pane).getDialogById(9));
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class).setup();
			pane = controller.get();
			assertNull(shadowOf(pane).getDialogById(6));
		}
		AlertDialog remind = (AlertDialog) shadowOf(pane).getDialogById(9);
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + AppUtils.appId, next(pane).getDataString());
		// Accepting the reminder sets the stop flag, so it will not show again.
		assertTrue(com.galvonex.lab.ar.prefs.Preferences.isEnabled(pane, "pref_main_stop_remind_feedback"));
	}

	@Test
	public void searchNodeOpensTheResults() throws Exception {
		tapSub(pane, "Cafes");
		StartSupport.waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		assertEquals(SPSearchPane.class.getName(), next(pane).getComponent().getClassName());
		assertEquals("Station Front Coffee", com.galvonex.lab.ar.search.NearbySearch.getInstance().getItem(0).getString("u1"));
	}

	@Test
	public void linkDbAndFormNodes() {
		tapSub(pane, "Food guide");
		Intent web = next(pane);
		assertEquals(SPPOIMoreInfoPane.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://file.stand-in.test/guide"));
		// A saved place under service 0001 gives the favourites row something to list; that row
		// opens the results with type db.
		new PlaceDao(pane).addFavorite("0001", "P007", "Yongkang Dumplings", 25.0331f, 121.5296f, "No. 6, Yongkang St.", 0);
		tapSub(pane, pane.getString(AppUtils.getResourceId(pane, "string", "main_serv_fav_name")));
		Intent favourites = next(pane);
		assertEquals(SPSearchPane.class.getName(), favourites.getComponent().getClassName());
		assertEquals("db", favourites.getStringExtra("pref_sub_serv_type"));
		assertEquals("Yongkang Dumplings", com.galvonex.lab.ar.search.NearbySearch.getInstance().getItem(0).optString("u1"));
		tapSub(pane, "Find a table");
		assertEquals(SPCustomPane.class.getName(), next(pane).getComponent().getClassName());
	}

	static double luminance(int c) {
		// Weighted luma in the range 0 to 1; the test wants text and background to differ by more
		// than half that range.
		return (0.299 * android.graphics.Color.red(c) + 0.587 * android.graphics.Color.green(c) + 0.114 * android.graphics.Color.blue(c)) / 255;
	}

	@Test
	public void nodeListRowsStandOutFromTheServiceBackground() {
		tapSub(pane, "More food");
		SPCustomPane nodes = Robolectric.buildActivity(SPCustomPane.class, next(pane)).setup().get();
		ListView list = (ListView) nodes.findViewById(AppUtils.getResourceId(nodes, "id", "cust_list"));
		TextView row = (TextView) list.getChildAt(0).findViewById(AppUtils.getResourceId(nodes, "id", "cust_name"));
		assertEquals("Bakeries", row.getText().toString());
		// The background colour is sampled from the top-left pixel of the list parent's background
		// bitmap.
		int background = ((android.graphics.drawable.BitmapDrawable) ((View) list.getParent()).getBackground()).getBitmap().getPixel(0, 0);
		assertTrue(Math.abs(luminance(row.getCurrentTextColor()) - luminance(background)) > 0.5);
	}

	@Test
	public void locationLineShowsTheAddressOfTheChosenPosition() throws Exception {
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_type", 3);
		// Type 3 with coordinates in millionths of a degree; pause and resume make the screen read
		// them again and look up the address.
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lat", 25033800);
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lng", 121564500);
		controller.pause().resume();
		TextView line = pane.bottomText;
		StartSupport.waitFor(() -> line.getText().toString().contains("Shifu Rd."));
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "loc_manu")) + ":Xinyi Dist. Shifu Rd.", line.getText().toString());
		// The line is emptied so only the menu action can refill it with the address.
		line.setText("");
		pane.onMenuItemSelected(0, new RoboMenuItem(AppUtils.getResourceId(pane, "id", "main_pos_info")));
		StartSupport.waitFor(() -> line.getText().toString().contains("Shifu Rd."));
	}

	@Test
	public void locationLineShowsTheAddressUnderACommaDecimalLocale() throws Exception {
		Locale device = Locale.getDefault();
		// The German locale writes decimals with a comma; the address lookup must still succeed.
		// The finally block restores the locale so other tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_type", 3);
			com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lat", 25033800);
			com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lng", 121564500);
			controller.pause().resume();
			StartSupport.waitFor(() -> pane.bottomText.getText().toString().contains("Shifu Rd."));
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void keywordHintsBlankIgnoredSubmitAndHistory() throws Exception {
		pane.keywordBtn.performClick();
		pane.keywordInput.setText("co");
		// Keyword hints arrive asynchronously, so the test waits for the adapter to fill.
		StartSupport.waitFor(() -> pane.keywordInput.getAdapter() != null && pane.keywordInput.getAdapter().getCount() > 0);
		assertEquals("coffee", pane.keywordInput.getAdapter().getItem(0));
		// A keyword of only spaces must start nothing.
		pane.keywordInput.setText("  ");
		pane.keywordSubmit.performClick();
		idle();
		assertNull(shadowOf(pane).peekNextStartedActivity());
		pane.keywordInput.setText("coffee");
		pane.keywordSubmit.performClick();
		StartSupport.waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		assertEquals(SPSearchPane.class.getName(), next(pane).getComponent().getClassName());
		assertEquals("Station Front Coffee", com.galvonex.lab.ar.search.NearbySearch.getInstance().getItem(0).getString("u1"));
		assertEquals(5, com.galvonex.lab.ar.search.NearbySearch.getInstance().getStatusCode());
		// Column 1 of the history cursor holds the submitted keyword, with the newest first.
		assertEquals("coffee", ((android.database.Cursor) pane.keywordList.getAdapter().getItem(0)).getString(1));
	}

	String row(int i) {
		return (String) ((Map) pane.listView.getItemAtPosition(i)).get(pane.subServiceNames[1]);
	}

	@Test
	public void backFromResultsShowsTheChosenServiceWithCurrentCounts() throws Exception {
		pane.subGallery.setSelection(1);
		idle();
		tapSub(pane, "Markets");
		StartSupport.waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		// The places are saved after the results were opened, so the counts must be reread when
		// the screen comes back.
		new PlaceDao(pane).addFavorite("0002", "11", "Corner shop", 25.0330f, 121.5654f, "1 Main Road", 1);
		new PlaceDao(pane).addFavorite("0002", "12", "Night market", 25.0330f, 121.6000f, "2 Night Road", 2);
		controller.pause().stop().restart().resume();
		idle();
		assertEquals("Shops", pane.serviceTitle.getText().toString());
		assertEquals("Markets", row(1));
		// The favourites row, second to last, shows its count of 2 in brackets.
		assertEquals(StartSupport.text("main_serv_fav_name") + "(2)", row(pane.listView.getCount() - 2));
	}

	@Test
	public void everyDbRowOfShopsOpensItsSavedPlaces() {
		new PlaceDao(pane).addFavorite("0002", "11", "Corner shop", 25.0330f, 121.5654f, "1 Main Road", 1);
		pane.subGallery.setSelection(1);
		idle();
		// The first and last rows are skipped; any row ending in a bracketed count is a
		// saved-places row, and each must open the results with the saved shop.
		for (int i = 1; i < pane.listView.getCount() - 1; i++)
			if (row(i).endsWith(")")) {
				tapSub(pane, row(i));
				assertEquals(SPSearchPane.class.getName(), next(pane).getComponent().getClassName());
				assertEquals("Corner shop", com.galvonex.lab.ar.search.NearbySearch.getInstance().getItem(0).optString("u1"));
			}
	}

	@Test
	public void quickToolbarOpensItsFirstSearchAndItsItemsSearchAgain() throws Exception {
		// Service index 2 has a quick toolbar of two items; its first search lists 8 results.
		pane.subGallery.setSelection(2);
		idle();
		tapSub(pane, "Around me");
		StartSupport.waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		SPSearchPane results = Robolectric.buildActivity(SPSearchPane.class, next(pane)).setup().get();
		idle();
		assertTrue(results.toolbarGroup.isShown());
		assertEquals(2, results.toolbarGroup.getChildCount());
		assertEquals("Parks", ((TextView) results.toolbarGroup.getChildAt(1).findViewById(AppUtils.getResourceId(pane, "id", "gallery_txt"))).getText().toString());
		assertEquals(8, results.resultList.getCount());
		// Tapping another toolbar item asks for confirmation; only after the positive button does
		// the search run again, moving galleryIndex to 1 with 6 results.
		results.toolbarGroup.getChildAt(1).findViewById(AppUtils.getResourceId(pane, "id", "gallery_img")).performClick();
		AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
		change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartSupport.waitFor(() -> results.galleryIndex == 1);
		idle();
		assertEquals(6, results.resultList.getCount());
		assertTrue(results.toolbarGroup.getChildAt(1).findViewById(AppUtils.getResourceId(pane, "id", "gallery_img")).isSelected());
	}

	@Test
	public void aPositionOutsideTheAreaGetsTheRestrictedError() throws Exception {
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_type", 3);
		// A position the server refuses: the search shows the restricted message in dialog 1001
		// and starts no activity.
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lat", 35681200);
		com.galvonex.lab.ar.prefs.Preferences.setInt(pane, "pref_locate_lng", 139767100);
		tapSub(pane, "Cafes");
		StartSupport.waitFor(() -> shadowOf(pane).getDialogById(1001) != null && shadowOf(pane).getDialogById(1001).isShowing());
		assertEquals(StartSupport.text("search_dial_response_restricted"), shadowOf((AlertDialog) shadowOf(pane).getDialogById(1001)).getMessage().toString());
		assertNull(shadowOf(pane).peekNextStartedActivity());
	}
}
