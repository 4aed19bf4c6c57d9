/*
 * Lists saved places from PlaceDao in a ListView, filtered by a spinner of services. onCreate
 * opens the DAO, binds views, fills the spinner and shows every favorite. A spinner choice goes
 * through FavoriteSelectListener, and queryFavorites replaces the cursor behind the list. The DAO
 * is closed in onDestroy, and location updates run only between onResume and onPause.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvonex.lab.ar.model.InfoItem;

import java.util.ArrayList;

public class SPConfigFavoritePane extends Activity {

	// for log
	private static final String TAG = SPConfigFavoritePane.class.getSimpleName();

	private ListView listView;
	private Cursor cursor;
	Spinner classSpinner;
	PlaceDao favoriteDb;

	/**
	 * 載入全部的收藏。
	 */
	private void loadFavorites() {
		queryFavorites("");
	}

	/**
	 * 查詢並將當前資料透過 Cursor 連結到唯讀清單上。
	 * @param sid 服務代碼，空字串代表全部
	 */
	final void queryFavorites(String sid) {
		// The previous cursor is closed before a new one is taken, so only one stays open.
		if (cursor != null) cursor.close();

		// An empty sid means no filter, as loadFavorites uses it.
		if (sid.equals("")) cursor = favoriteDb.queryAllFavorites();
		else cursor = favoriteDb.queryFavoritesBySid(sid);

		// A null cursor clears the adapter and replaces the empty view set in bindViews.
		if (cursor == null) {
			listView.setAdapter(null);
			TextView text = new TextView(this);
			text.setText(AppUtils.getResourceId(this, "string", "fav_nodata"));
			listView.setEmptyView(text);
		} else {
			// Columns u1 and addr fill the user1 and address views of each row.
			String[] from = { "u1", "addr" };
			int[] to = { AppUtils.getResourceId(this, "id", "user1"), AppUtils.getResourceId(this, "id", "address") };

			SimpleCursorAdapter fill = new SimpleCursorAdapter(this, AppUtils.getResourceId(this, "layout", "config_favorite_items"), cursor, from, to);
			listView.setAdapter(fill);
		}

	}

	private void setupSpinner() {
		ArrayList<InfoItem> input = ServiceConfig.getInstance().getServiceItems();

		// The last service item is dropped before filtering.
		input.remove(input.size() - 1);

		for (int i = 0; i < input.size(); i++) {
			InfoItem field = input.get(i);
			String version = field.getSummary();
			String nodeId = field.getNodeId();
			String local = AppUtils.versionName;

			// An item is removed when its summary, read as a version number, is above the app's
			// (summary 2.1 against version 2.0), or when it has no node id.
			if ((version != null && version.length() > 0 && Double.parseDouble(version) > Double.parseDouble(AppUtils.versionName)) || !field.hasNodeId()) {
				// Stepping i back after a removal keeps the next item from being skipped: removing
				// index 1 of [A, B, C] leaves C at index 1, which the next pass checks.
				field = input.remove(i--);
			}

			else if (field.toString().equals(getString(AppUtils.getResourceId(this, "string", "main_serv_fav_name")))) {
				// The favorites service itself is left out of the filter choices.
				field = input.remove(i--);
			}
		}

		InfoItem select = new InfoItem();
		select.setTitle(getResources().getText(AppUtils.getResourceId(this, "string", "fav_select_all")).toString());

		// The select-all item goes first and carries only a title.
		input.add(0, select);

		// Apply data to Spinner
		ArrayAdapter<InfoItem> adapter = new ArrayAdapter<InfoItem>(this, android.R.layout.simple_spinner_item, input);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(adapter);
		classSpinner.setOnItemSelectedListener(new FavoriteSelectListener(this));
	}

	private void bindViews() {
		classSpinner = ((Spinner) findViewById(AppUtils.getResourceId(this, "id", "fav_class")));
		listView = (ListView) findViewById(AppUtils.getResourceId(this, "id", "fav_listview"));

		listView.setEmptyView(findViewById(AppUtils.getResourceId(this, "id", "empty")));
		listView.setFooterDividersEnabled(false);

		listView.setOnItemClickListener(new FavoriteItemClickListener(this));
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		favoriteDb = new PlaceDao(this);
		setContentView(AppUtils.getResourceId(this, "layout", "config_favorite"));

		bindViews();

		setupSpinner();
		loadFavorites();
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		if (favoriteDb != null) {
			favoriteDb.closeAll();
			favoriteDb = null;
		}
	}

	@Override protected void onPause() {
		super.onPause();
		AppUtils.stopLocation(SPConfigFavoritePane.this);
	}

	@Override protected void onResume() {
		super.onResume();
		AppUtils.startLocation(this);
	}

}
