/*
 * Exercises SPPOIBasicInfoPane, the place detail screen, and holds static helpers that the other
 * tests in this package share. The @Before method reaches the screen as a user would: openMain, a
 * keyword search, a tap on the named result row, then the detail activity built from the Intent
 * that tap started. @After destroys it and clears the proxy. Tests that need a different record
 * destroy that pane, call searchResult to load NearbySearch and PoiSearch directly, and build the
 * pane without an Intent. idle runs the main looper, clickOk confirms the latest AlertDialog, and
 * texts flattens the text of a view tree.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FormsHandler;
import stubserver.StubServer;

/**
 * Place detail (page 4) opened from a keyword search's result through the detail request, each of its jobs against the stand-in server.
 */
public class PlaceDetailTest extends BehindTheCheck {

	/** A detail record as the detail server sends it, with text holding a '%'. */
	static final String DETAIL = "{'u':'P004','u1':'Longshan Temple','tel':'0223020004','address':'No. 211, Guangzhou St.',"
			+ "'area':'Wanhua','la':25.0372,'lo':121.4999,'origarea':2,'seq':'P004','s':'','detail_flag':1,'favorite_id':'S01',"
			+ "'url':'temple.stand-in.test','detail_url':'http://detail.stand-in.test/page/P004','description':'50% off on Mondays',"
			+ "'pic_num':1,'pic_info':[{'id':'P004a'}],'pics_url':'http://pics.stand-in.test/pics?size=thumb&id=',"
			+ "'pic_url':'http://pics.stand-in.test/pics?size=full&id=','comment_num':1,'comment_info':[{'nn':'Amy','t':'2011-05-01','rv':'100% calm'}]}";

	ActivityController<SPPOIBasicInfoPane> controller;
	SPPOIBasicInfoPane pane;

	/** Leaves the searches as a nearby search and the detail request of its first result leave them. */
	static void searchResult(int c, String detail) throws Exception {
		// Both searches are singletons, so what this leaves carries into any pane built
		// afterwards. The location set here is the point that NavigationMapTest measures its
		// distance from when no fix has arrived.
		NearbySearch nearby = NearbySearch.getInstance();
		nearby.setContext(RuntimeEnvironment.getApplication());
		nearby.setLocation(new GeoCoordinate(25.0478, 121.5172));
		// Single quotes are turned into double quotes before loading, so record texts must not
		// contain apostrophes. c is the only field that changes between callers: 3 in most tests,
		// 4 in PlaceMapTest together with route points.
		nearby.loadResponse("{'ResultSet':{'tR':1,'tN':1,'Result':[{'c':" + c + ",'d':1930,'la':25.0372,'lo':121.4999,'u1':'Longshan Temple'}]}}".replace('\'', '"'));
		// Row 0 is the only row loaded above.
		nearby.setSelectedIndex(0);
		PoiSearch poi = PoiSearch.getInstance();
		poi.setContext(RuntimeEnvironment.getApplication());
		// The detail record, with its quotes converted the same way, is wrapped into a one-item
		// ResultSet with tR and tN of 1, the same shape as the nearby answer.
		poi.loadResponse(new JSONObject().put("ResultSet", new JSONObject().put("tR", 1).put("tN", 1)
				.put("Result", new org.json.JSONArray().put(new JSONObject(detail.replace('\'', '"'))))).toString());
	}

	/** The shipped settings, as the app's start loads them (the server URLs among them). */
	static void loadSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The settings ship as a zip in the raw resource querysetting. Entries are skipped until
		// QuerySetting.xml, which the zip must contain, because getNextEntry returns null once the
		// entries run out.
		ZipInputStream zip = new ZipInputStream(app.getResources().openRawResource(AppUtils.getResourceId(app, "raw", "querysetting")));
		while (!zip.getNextEntry().getName().equals("QuerySetting.xml"))
			;
		// The ZipInputStream stays positioned at that entry, so loadFromStream reads only that
		// entry's bytes.
		ServiceConfig.getInstance().loadFromStream(zip);
	}

	/** Page 1, the keyword, the results (page 3), and the tap on the place's row: what the results screen starts. */
	static Intent tapResult(String keyword, String name) throws Exception {
		// Each hop builds the next activity from the Intent the previous one started, the way the
		// system would.
		SPMainPane main = MainScreenTest.openMain().get();
		main.keywordBtn.performClick();
		main.keywordInput.setText(keyword);
		main.keywordSubmit.performClick();
		// The results screen is started some time after the submit, so the test polls until a
		// started Intent is recorded.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		SPSearchPane results = Robolectric.buildActivity(SPSearchPane.class, MainScreenTest.next(main)).setup().get();
		idle();
		// The row is found by its u1 name in NearbySearch rather than by position, so the name
		// must be among the results.
		int row = 0;
		while (!NearbySearch.getInstance().getItem(row).getString("u1").equals(name))
			row++;
		// The click passes a null view. Depending on the place, the results screen starts either
		// the detail or, as PlaceWebPageTest shows, the web page.
		results.resultList.performItemClick(null, row, row);
		waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
		// Returns the Intent the tap started without building its activity, so each caller chooses
		// the class and builds it.
		return MainScreenTest.next(results);
	}

	@Before
	public void open() throws Exception {
		// Every test starts from the keyword books and the row Ximen Book House, the place whose
		// id P003 and texts the tests below assert.
		controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class, tapResult("books", "Ximen Book House")).setup();
		pane = controller.get();
		idle();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		// AppUtils holds the proxy in a static field, so it is cleared here and the next test
		// starts without it.
		AppUtils.clearProxy();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so posted UI work has finished before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of the most recent dialog, then idles so that whatever the click
	 * posted has run.
	 */
	static void clickOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	String latestAlert() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle() + "|" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
	}

	Intent nextActivity() {
		// Unlike peekNextStartedActivity, this takes the Intent off the recorded queue, so a
		// second call returns the next start.
		return shadowOf(pane).getNextStartedActivity();
	}

	/**
	 * Collects text depth first. A TextView gives its text plus a newline and ends the descent
	 * there, so EditText and Button count too. A ViewGroup joins its children's results, and any
	 * other view gives nothing. A group holding TextViews "A" and "B" yields "A\nB\n".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void showsTheFieldsOfThePlace() {
		String shown = texts(pane.findViewById(AppUtils.getResourceId(pane, "id", "poi_short")));
		assertTrue(shown, shown.contains("No. 30, Hanzhong St., Wanhua Dist., Taipei"));
		assertTrue(texts(pane.basicTable), texts(pane.basicTable).contains("books shop"));
		assertTrue(texts(pane.commentTable), texts(pane.commentTable).contains("Old books upstairs, 20% off on Mondays."));
		// The place's own marker is the one item of routeOverlay.
		assertEquals(1, pane.routeOverlay.size());
	}

	@Test
	public void callsThePlace() {
		pane.poiButton1.performClick();
		// In the context menu that poiButton1 opens, item id 3 is the one this test expects to
		// start a call.
		pane.onContextItemSelected(new RoboMenuItem(3));
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The assertion expects the stored number grouped with dashes after its area code.
		assertEquals("tel:02-2311-0003", call.getDataString());
	}

	@Test
	public void groupsThePhoneNumberOfAPlaceWithAThreeDigitAreaCode() throws Exception {
		controller.pause().stop().destroy();
		// Both the number and origarea change, and the pane is expected to group the ten digits
		// 0492345678 as 3-3-4, 049-234-5678.
		searchResult(3, DETAIL.replace("'tel':'0223020004'", "'tel':'0492345678'").replace("'origarea':2", "'origarea':8"));
		// Built without an Intent, the pane takes its place from the searches that searchResult
		// just filled.
		controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		pane = controller.get();
		assertEquals("049-234-5678", ((TextView) pane.findViewById(AppUtils.getResourceId(pane, "id", "poi_tel"))).getText().toString());
	}

	@Test
	public void addsThePlaceToTheFavourites() {
		pane.poiButton2.performClick();
		// poiButton2 asks for confirmation first; after OK, a new dialog titled with
		// poi_fav_success appears and PlaceDao holds uid P003.
		clickOk();
		assertEquals(pane.getString(AppUtils.getResourceId(pane, "string", "poi_fav_success")), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(new PlaceDao(pane).hasFavoriteForUid("P003"));
	}

	@Test
	public void drawsTheRouteFromTheServer() throws Exception {
		pane.poiButton3.performClick();
		clickOk();
		// The route is set some time after the confirmation, so the test waits until
		// routeLineOverlay is set before checking the overlays.
		waitFor(() -> pane.routeLineOverlay != null);
		assertTrue(pane.mapView.getOverlays().contains(pane.routeLineOverlay));
		assertEquals(1, pane.locateOverlay.size());
		assertTrue(pane.locateOverlay.isBubbleVisible());
		assertTrue(texts(pane.mapView).contains(pane.getString(AppUtils.getResourceId(pane, "string", "poi_route_start"))));
		// Each row is longitude then latitude, the order of KML coordinates. The line starts at
		// originCoordinate's longitude and ends at latitude 25.0433.
		double[][] line = pane.poiOverlayManager.coordinates;
		assertEquals(pane.originCoordinate.longitude, line[0][0], 1e-9);
		assertEquals(25.0433, line[line.length - 1][1], 1e-9);
	}

	@Test
	public void searchesTheWebForThePlace() {
		pane.poiButton4.performClick();
		clickOk();
		Intent web = nextActivity();
		assertEquals(SPPOIMoreInfoPane.class.getName(), web.getComponent().getClassName());
		// The query joins the name and the district, with spaces encoded as '+'.
		assertEquals("http://www.google.com/m/?q=Ximen+Book+House+Wanhua+Dist.", web.getStringExtra("url"));
	}

	@Test
	public void reportsAnError() throws Exception {
		// reports() keeps growing while the StubServer runs, so the size before the click marks
		// where this test's report lands.
		int before = stubserver.PlaceHandler.reports().size();
		pane.poiButton5.performClick();
		pane.onContextItemSelected(new RoboMenuItem(5));
		String thanks = pane.getString(AppUtils.getResourceId(pane, "string", "poi_error_success"));
		// Polls until the latest dialog is showing with the poi_error_success message; only then
		// is the new report read.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& thanks.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		// The report's fields are joined by '/', with the place id P003 second.
		assertEquals("63/P003/N/A", stubserver.PlaceHandler.reports().get(before));
	}

	@Test
	public void sharesThePlace() {
		pane.shareButton.performClick();
		pane.onContextItemSelected(new RoboMenuItem(AppUtils.getResourceId(pane, "id", "menu_share_type_intent")));
		Intent chooser = nextActivity();
		// The share goes through a chooser, so the ACTION_SEND Intent travels as the chooser's
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Ximen Book House", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void postsAReviewWithThePlacesId() throws Exception {
		pane.commentButton.performClick();
		// The review form is an SPCustomPane built from the Intent that commentButton started. Its
		// inputs are looked up inside the views with ids 1000 and 1001.
		Activity form = Robolectric.buildActivity(SPCustomPane.class, nextActivity()).setup().get();
		idle();
		// Posts are counted first, so the wait below detects this test's post and not an earlier
		// one.
		int posts = FormsHandler.posts().size();
		((Spinner) form.findViewById(1000).findViewById(AppUtils.getResourceId(pane, "id", "cust_option_spinner"))).setSelection(1);
		((EditText) form.findViewById(1001).findViewById(AppUtils.getResourceId(pane, "id", "cust_text_edit"))).setText("Quiet corner");
		idle();
		form.findViewById(AppUtils.getResourceId(pane, "id", "cust_submit")).performClick();
		waitFor(() -> FormsHandler.posts().size() > posts);
		Map<String, String> review = FormsHandler.posts().get(posts);
		// The post's kind, area, seq, rating and title are joined by '/'. seq is the place id P003
		// and the title is the text typed above.
		assertEquals("reviews/63/P003/3/Quiet corner", review.get("kind") + "/" + review.get("area") + "/" + review.get("seq") + "/" + review.get("rating") + "/" + review.get("title"));
	}

	@Test
	public void showsAndOpensThePictures() throws Exception {
		LinearLayout pictures = (LinearLayout) pane.pictureTable.findViewById(AppUtils.getResourceId(pane, "id", "pic_content_group"));
		ImageView thumb = (ImageView) pictures.getChildAt(0).findViewById(AppUtils.getResourceId(pane, "id", "pic_item_img"));
		// Polls until the thumbnail's drawable holds a bitmap 96 pixels wide, that is, until the
		// picture has been loaded into the row.
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 96);
		pictures.getChildAt(0).performClick();
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		Intent view = nextActivity();
		assertEquals("image/jpeg", view.getType());
		// Opening the picture hands a jpeg file to a viewer; the assertion needs that file to
		// exist and have content.
		assertTrue(new java.io.File(view.getData().getPath()).length() > 0);
	}

	@Test
	public void opensThePlacesEditForm() throws Exception {
		View edit = pane.findViewById(AppUtils.getResourceId(pane, "id", "poi_edit_btn"));
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		Activity form = Robolectric.buildActivity(SPCustomPane.class, nextActivity()).setup().get();
		idle();
		// The edit form's first field is prefilled with the place name, and its window shows the
		// address.
		assertEquals("Ximen Book House", ((EditText) form.findViewById(1000).findViewById(AppUtils.getResourceId(pane, "id", "cust_text_edit"))).getText().toString());
		assertTrue(texts(form.getWindow().getDecorView()).contains("No. 30, Hanzhong St., Wanhua Dist., Taipei"));
	}

	@Test
	public void navigatesWhenOffline() throws Exception {
		controller.pause().stop().destroy();
		// The offline flag sits in the shared config, so the finally block resets it for the tests
		// that follow.
		AppUtils.getInstance().getConfig().put("app_dedicated_to_offline", true);
		try {
			// a saved record without route points: the detail offers no navigation in route/edit mode
			searchResult(3, DETAIL);
			controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
			pane = controller.get();
			View navigate = pane.findViewById(AppUtils.getResourceId(pane, "id", "poi_navi_btn"));
			assertEquals(View.VISIBLE, navigate.getVisibility());
			navigate.performClick();
			assertEquals(SPNavigationPane.class.getName(), nextActivity().getComponent().getClassName());
		} finally {
			AppUtils.getInstance().getConfig().put("app_dedicated_to_offline", false);
		}
	}

	@Test
	public void opensAnHttpsWebsiteAsItIs() throws Exception {
		controller.pause().stop().destroy();
		searchResult(3, DETAIL.replace("'url':'temple.stand-in.test'", "'url':'https://temple.stand-in.test'"));
		controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		pane = controller.get();
		pane.poiButton1.performClick();
		// A url that already starts with https is passed on unchanged, while context item 2 opens
		// the website.
		pane.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("https://temple.stand-in.test", nextActivity().getDataString());
	}

	@Test
	public void showsACommentCountThatComesWithoutTheComments() throws Exception {
		controller.pause().stop().destroy();
		// Removing comment_info keeps comment_num at 1, and the comment table still shows that
		// count.
		searchResult(3, DETAIL.replace(",'comment_info':[{'nn':'Amy','t':'2011-05-01','rv':'100% calm'}]", ""));
		controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		pane = controller.get();
		assertTrue(texts(pane.commentTable), texts(pane.commentTable).contains("Comments (1)"));
	}

	@Test
	public void switchesBetweenMapAndWeb() {
		pane.webButton.performClick();
		assertEquals(View.VISIBLE, pane.moreWebView.getVisibility());
		assertEquals(View.INVISIBLE, pane.mapView.getVisibility());
		// The web tab loads a page address built from the uid, P003.
		assertEquals("http://page.stand-in.test/page?uid=P003", shadowOf(pane.moreWebView).getLastLoadedUrl());
		pane.mapButton.performClick();
		assertEquals(View.VISIBLE, pane.mapView.getVisibility());
		assertEquals(View.INVISIBLE, pane.moreWebView.getVisibility());
	}

	@Test
	public void opensAndClosesTheDrawer() throws Exception {
		int collapsed = pane.contentLayout.getHeight();
		assertTrue(((View) pane.shareButton.getParent().getParent()).getBottom() <= collapsed); // Share, Picture, Comment
		pane.handleView.performClick();
		// The drawer opens in animated steps. The wait ends when the height has grown, no step is
		// pending and the handle shows handleUpDrawable.
		waitFor(() -> pane.contentLayout.getLayoutParams().height > collapsed && !pane.stepPending
				&& ((ImageView) pane.handleView).getDrawable() == pane.handleUpDrawable);
		assertEquals(View.VISIBLE, pane.basicTable.getVisibility());
	}
}
