/*
 * Tests the favourites that PlaceDao stores and the keyword log. Each test starts from
 * installShops' settings plus two favourites saved under service "0002". shopsRow rebuilds the
 * page-2 node list each time it is called, so the count in the favourites row is read again from
 * the database. The tests check that count before and after a delete in SPConfigFavoritePane, the
 * order and bearing of the results from buildNearbyJson, a name with quotes in it, and how a
 * repeated keyword is logged.
 */
package com.welbedor.finger.search.house;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.PlaceDao;
import com.galvonex.lab.augmentedreality.SPApp;
import com.galvonex.lab.augmentedreality.SPConfigFavoritePane;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites: counted in the db menu node, searched nearby, managed in SPConfigFavoritePane; the keyword log. */
public class FavouritesTest extends BehindTheCheck {

	private SPApp app;

	private PlaceDao dao;

	@Before
	public void twoSavedShops() {
		app = FormsTest.installShops();
		dao = new PlaceDao(app);
		// Both shops are at latitude 25.0330. Corner shop, at 121.5654, lies west of the point
		// that the nearby tests search from (121.5900), and Night market, at 121.6000, lies east
		// of it.
		dao.addFavorite("0002", "11", "Corner shop", 25.0330f, 121.5654f, "1 Main Road", 1);
		dao.addFavorite("0002", "12", "Night market", 25.0330f, 121.6000f, "2 Night Road", 2);
	}

	/**
	 * Returns the first node-list row whose name starts with prefix, or null when no row does. The
	 * empty nodelist extra is the same one FormsTest.open passes.
	 */
	private String shopsRow(String prefix) {
		Intent start = new Intent(app, FormsTest.page(2)).putStringArrayListExtra("nodelist", new ArrayList<String>());
		ListView nodes = (ListView) Robolectric.buildActivity(FormsTest.page(2), start).setup().get()
				.findViewById(AppUtils.getResourceId(app, "id", "cust_list"));
		for (int i = 0; i < nodes.getCount(); i++) {
			// Each adapter item is a Map, and its "name" key holds the text shown in the row.
			String name = (String) ((Map) nodes.getItemAtPosition(i)).get("name");
			if (name.startsWith(prefix))
				return name;
		}
		return null;
	}

	@Test
	public void savedShopsAreCountedListedAndDeleted() {
		String fav = app.getString(AppUtils.getResourceId(app, "string", "main_serv_fav_name"));
		// The row is the favourites label followed by the number of saved favourites in
		// parentheses, here the two added in twoSavedShops.
		assertEquals(fav + "(2)", shopsRow(fav));
		Activity manager = Robolectric.buildActivity(SPConfigFavoritePane.class).setup().get();
		ListView list = (ListView) manager.findViewById(AppUtils.getResourceId(app, "id", "fav_listview"));
		assertEquals(2, list.getCount());
		// Clicking position 1 asks for confirmation, and the positive button deletes the row. The
		// check below shows that Night market sat at position 1, because Corner shop is the row
		// that is left.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper, so the adapter has been
		// refreshed before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Column 3 of the favourites cursor holds the place name.
		assertEquals("Corner shop", ((Cursor) list.getItemAtPosition(0)).getString(3));
		// A fresh page 2 is built, so the count drops to 1 after the delete.
		assertEquals(fav + "(1)", shopsRow(fav));
	}

	@Test
	public void nearbyFavouritesComeNearestFirstWithTheirBearing() throws Exception {
		// The search point is 0.0100 degrees of longitude from Night market and 0.0246 from Corner
		// shop, so Night market comes first. It lies due east (about 90 degrees) and Corner shop
		// due west (about 270 degrees).
		JSONArray result = new JSONObject(dao.buildNearbyJson("0002", new GeoCoordinate(25.0330, 121.5900)))
				.getJSONObject("ResultSet").getJSONArray("Result");
		assertEquals("Night market", result.getJSONObject(0).getString("u1"));
		// The bearing may be off by up to 1 degree.
		assertEquals(90, result.getJSONObject(0).getDouble("aa"), 1);
		assertEquals(270, result.getJSONObject(1).getDouble("aa"), 1);
	}

	@Test
	public void aFavouriteWithQuotesInItsNameIsStillFoundNearby() throws Exception {
		// This favourite is saved under its own service, "0003", so it is the only result. Getting
		// exactly one result back, with its name intact, shows that the quotes broke neither the
		// query nor the JSON.
		dao.addFavorite("0003", "13", "The \"Blue\" Cafe", 25.0330f, 121.5654f, "3 Park Road", 1);
		JSONArray result = new JSONObject(dao.buildNearbyJson("0003", new GeoCoordinate(25.0330, 121.5900)))
				.getJSONObject("ResultSet").getJSONArray("Result");
		assertEquals(1, result.length());
		assertEquals("The \"Blue\" Cafe", result.getJSONObject(0).getString("u1"));
	}

	@Test
	public void aRepeatedKeywordIsLoggedOnceAsTheNewest() throws Exception {
		dao.addSearchLog("noodles", "0001");
		// The 2 ms pauses give each log entry a different time, so "newest" is well defined.
		Thread.sleep(2);
		dao.addSearchLog("tea", "0001");
		Thread.sleep(2);
		dao.addSearchLog("noodles", "0001");
		Cursor logs = dao.querySearchLogs();
		// Three adds of two distinct keywords leave two rows, and the cursor's first row (keyword
		// in column 1) is the repeated "noodles", now the newest.
		assertEquals(2, logs.getCount());
		logs.moveToFirst();
		assertEquals("noodles", logs.getString(1));
		// Releases the connections the dao opened, so none stays open after the test.
		dao.closeAll();
	}
}
