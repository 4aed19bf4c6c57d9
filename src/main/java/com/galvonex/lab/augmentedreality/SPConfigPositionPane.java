/*
 * Lets the user pick a map position in one of four ways: GPS, choosing a county and town,
 * searching an address, or dragging the map. onCreate reads the optional extras "lat", "lng",
 * "address" and "StartAt". It then builds the views and the content views for the dialogs, and
 * onStart chooses the first action. On each overlay tick, the map center is checked and, if it
 * moved, sent to mapHelper for a lookup, with results going to PositionResultCallback. Dialog ids
 * 0 to 3 are built lazily in onCreateDialog. The county and town indices are kept in preferences
 * across visits.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonex.lab.ar.map.CircleLocationOverlay;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.map.OffsetListener;
import com.galvonex.lab.ar.map.TickListener;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.AddressSearchRequester;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.LocationTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Only TickListener does work here; offset changes from the overlay are ignored.
 */
public class SPConfigPositionPane extends MapActivity implements TickListener, OffsetListener {

	private static final String TAG = SPConfigPositionPane.class.getSimpleName();
	Spinner countySpinner;
	Spinner townSpinner;
	EditText addressInput;
	ImageView zoomOutView;
	MapController mapController;
	MapView mapView;
	ImageView zoomInView;
	private Cursor countyCursor, townCursor;
	private PlaceDao locationDataSource;
	Button addressSearchButton, countySearchButton;
	private CircleLocationOverlay myLocationOverlay;
	Button gpsButton;
	private Button finishButton;
	TextView centerAddressView;
	/**
	 * Last center sent for lookup. It starts as null, so the first tick always searches, and later
	 * ticks skip an unchanged center.
	 */
	private GeoPoint lastCenter = null;
	private View countyView, addressView;
	ProgressBar progressBar;
	final LocationTracker locator = AppUtils.locationService;
	/**
	 * latE6 and lngE6 are microdegrees (degrees × 1e6). If either is zero, onStart treats the
	 * start position as unset.
	 */
	int townIndex, countyIndex, latE6, lngE6;
	TextView finishMessageView;
	private String address = "";
	/**
	 * Set from the "StartAt" extra. A value of 1 opens the address dialog, 2 opens the county
	 * dialog, and anything else falls through to coordinates.
	 */
	private int startMode = 0;

	/**
	 * Built with this activity at construction; its result listener is attached in onCreate.
	 */
	AddressSearchRequester mapHelper = new AddressSearchRequester(this);

	/**
	 * Closes the previous town cursor before querying again. If the new query is null or empty,
	 * the spinner's adapter is cleared.
	 */
	void loadTowns(int countyFilter) {

		// The old cursor is closed before it is replaced, because each county change runs a new
		// query.
		if (townCursor != null) {
			townCursor.close();
		}

		townCursor = locationDataSource.queryTownsByArea(countyFilter);

		// A cursor with zero rows fails moveToFirst and is handled like null, which clears the
		// spinner.
		if ((townCursor != null) && (townCursor.moveToFirst())) {

			String[] columns = new String[] { "name" };
			int[] names = new int[] { android.R.id.text1 };
			SimpleCursorAdapter townAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
					townCursor, columns, names);
			townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			townSpinner.setAdapter(townAdapter);
			int count = townCursor.getCount();
			// The saved town index may not fit the new county. For example, townIndex 7 with 5
			// towns selects row 0.
			townSpinner.setSelection(townIndex >= count ? 0 : townIndex);
		} else {
			townSpinner.setAdapter(null);
		}
	}

	void moveMapTo(GeoPoint point) {
		// The target is stored as well as animated, so latE6 and lngE6 follow the last
		// programmatic move.
		latE6 = point.getLatitudeE6();
		lngE6 = point.getLongitudeE6();
		mapController.animateTo(point);
	}

	final void moveToLatLng(int lat, int lng) {
		moveMapTo(new GeoPoint(lat, lng));
	}

	final void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	private void initViews() {

		finishMessageView = new TextView(this);

		mapView = (MapView) findViewById(AppUtils.getResourceId(this, "id", "position_map"));
		zoomInView = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_in"));
		zoomOutView = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_out"));

		mapController = mapView.getController();
		mapView.setEnabled(true);
		mapView.setClickable(true);

		mapController.setZoom(17);
		gpsButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "position_btn_gps"));
		countySearchButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "position_btn_county_search"));
		finishButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "position_btn_finish"));
		centerAddressView = (TextView) findViewById(AppUtils.getResourceId(this, "id", "center_address"));
		progressBar = (ProgressBar) findViewById(AppUtils.getResourceId(this, "id", "progress_small"));
		progressBar.setVisibility(View.INVISIBLE);

		addressSearchButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "position_btn_address_search"));
		// One listener instance serves all three buttons, so it must tell them apart by view.
		PositionButtonsClickListener ppl = new PositionButtonsClickListener(this);
		addressSearchButton.setOnClickListener(ppl);
		gpsButton.setOnClickListener(ppl);
		countySearchButton.setOnClickListener(ppl);

		finishButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "position_btn_finish"));
		finishButton.setOnClickListener(new OpenDialogClickListener(this));
	}

	private void loadCounties() {

		if (countyCursor != null) {
			countyCursor.close();
		}

		countyCursor = locationDataSource.queryCounties();

		// Unlike loadTowns, an empty or null county result leaves the spinner's previous adapter
		// in place.
		if ((countyCursor != null) && (countyCursor.moveToFirst())) {

			String[] columns = new String[] { "name" };
			int[] names = new int[] { android.R.id.text1 };

			SimpleCursorAdapter countyAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
					countyCursor, columns, names);
			countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countySpinner.setAdapter(countyAdapter);

		}
	}

	private void saveLocatePrefs() {
		Preferences.setInt(this, "pref_locate_county", countyIndex);
		Preferences.setInt(this, "pref_locate_town", townIndex);
	}

	private void loadLocatePrefs() {

		countyIndex = Preferences.getInt(this, "pref_locate_county");
		townIndex = Preferences.getInt(this, "pref_locate_town");
	}

	private void searchMapCenter() {
		
		GeoPoint loc = mapView.getMapCenter();
		
		// A null lastCenter is never equal to loc, so the first call always searches.
		if (!loc.equals(lastCenter)) {
			lastCenter = loc;
			progressBar.setVisibility(View.VISIBLE);
			// Microdegrees are converted to degrees, e.g. 25033000 becomes 25.033.
			double lat = (loc.getLatitudeE6()) / 1E6;
			double lng = (loc.getLongitudeE6()) / 1E6;
			// Only a coordinate is passed, with no query text.
			mapHelper.setLocationAndSearch(new GeoCoordinate(lat, lng), null, true);
		}
	}

	public void createCountyView() {
		countyView = View.inflate(this, AppUtils.getResourceId(this, "layout", "config_position_county_select"), null);

		countySpinner = (Spinner) countyView.findViewById(AppUtils.getResourceId(this, "id", "position_spin_county"));
		townSpinner = (Spinner) countyView.findViewById(AppUtils.getResourceId(this, "id", "position_spin_town"));

		countySpinner.setOnItemSelectedListener(new AreaSelectedListener(this));

		// Counties are loaded before the saved index is applied, so the selection refers to rows
		// in the new adapter.
		loadCounties();

		// set default select item from pref
		countySpinner.setSelection(countyIndex);
		townSpinner.setSelection(townIndex);

	}

	@Override
	public void onOffsetChanged(int dx, int dy) {
	}

	protected void searchAddress(String address) {
		try {
			// The address is URL-encoded first, so a space becomes "+". UTF-8 is a charset every
			// Java platform must support.
			mapHelper.setLocationAndSearch(null, URLEncoder.encode(address, "UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
		}
	}

	protected void createAddressView() {
		addressView = View.inflate(this, AppUtils.getResourceId(this, "layout", "config_position_address_input"), null);
		addressInput = (EditText) addressView.findViewById(AppUtils.getResourceId(this, "id", "position_address_input"));
		// Uses the resource-id overload of setHint.
		addressInput.setHint(AppUtils.getResourceId(this, "string", "position_input_address_hint"));
	}

	@Override
	public void onTick() {
		searchMapCenter();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "layout", "config_position"));
		Bundle bundle = this.getIntent().getExtras();
		// With no extras the top info bar is hidden. With extras, each key is optional and keeps
		// its default when absent.
		if (bundle == null) {
			findViewById(AppUtils.getResourceId(this, "id", "map_info_top")).setVisibility(View.GONE);
		} else {
			if (bundle.containsKey("lat")) {
				latE6 = bundle.getInt("lat");
			}
			if (bundle.containsKey("lng")) {
				lngE6 = bundle.getInt("lng");
			}
			if (bundle.containsKey("address")) {
				address = bundle.getString("address");
			}
			if (bundle.containsKey("StartAt")) {
				startMode = bundle.getInt("StartAt");
			}
		}

		// The data source must exist before createCountyView, which queries counties. Preferences
		// are loaded before it too, because it applies countyIndex and townIndex.
		locationDataSource = new PlaceDao(this);

		// find views
		initViews();

		// read preferences
		loadLocatePrefs();

		// setup county view dialog
		createCountyView();

		// setup address view dialog
		createAddressView();

		// Needs mapView, so it comes after initViews. The overlay gets a 1000 ms delay and calls
		// onTick.
		myLocationOverlay = new CircleLocationOverlay(this, mapView);
		myLocationOverlay.setTickListener(this);
		myLocationOverlay.setDelayMillis(1000);
		mapView.getOverlays().add(myLocationOverlay);

		mapHelper.setListener(new PositionResultCallback(this));

		zoomInView.setOnClickListener(new ZoomInClickListener(this));
		zoomOutView.setOnClickListener(new ZoomOutClickListener(this));

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// mapHelper gets the first chance at any id. Only when it returns null are ids 0 to 3
		// built here; any other id yields null.
		Dialog dialog = mapHelper.createDialog(id);
		if (dialog == null) {
			AlertDialog.Builder builder = null;
			switch (id) {
			case 0: // select county and town
				builder = new AlertDialog.Builder(this);
				builder.setView(countyView);
				builder.setTitle(AppUtils.getResourceId(this, "string", "position_county_search"));
				builder.setPositiveButton(android.R.string.search_go, new SavePlaceClickListener(this));
				builder.setNegativeButton(android.R.string.cancel, null);
				dialog = builder.create();
				break;
			case 1: // search by address
				builder = new AlertDialog.Builder(this);
				builder.setTitle(AppUtils.getResourceId(this, "string", "position_address_search"));
				builder.setView(addressView);
				// Managed dialogs are created once per id, so this prefill from the center address
				// runs only the first time dialog 1 opens.
				if (centerAddressView.getText().length() != 0) {
					addressInput.setText(centerAddressView.getText());
				}
				builder.setPositiveButton(android.R.string.search_go, new SearchQueryClickListener(this));
				builder.setNegativeButton(android.R.string.cancel, null);
				dialog = builder.create();
				break;
			case 2: // cancel and exit
				builder = new AlertDialog.Builder(this);
				builder.setTitle(AppUtils.getResourceId(this, "string", "position_exit_dialog_title"));
				builder.setMessage(AppUtils.getResourceId(this, "string", "position_exit_dialog_message"));
				builder.setPositiveButton(android.R.string.yes, new CancelClickListener(this));
				builder.setNegativeButton(android.R.string.no, null);
				dialog = builder.create();
				break;
			case 3: // finish and save
				builder = new AlertDialog.Builder(this);
				builder.setTitle(AppUtils.getResourceId(this, "string", "position_finish_dialog_title"));
				builder.setView(finishMessageView);
				builder.setPositiveButton(android.R.string.yes, new ConfirmLocationClickListener(this));
				builder.setNegativeButton(android.R.string.no, null);
				dialog = builder.create();
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The data source is closed and the tick listener detached, so no lookups run after
		// destroy.
		locationDataSource.closeAll();
		myLocationOverlay.clearTickListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 keeps a held Back key from re-showing the dialog. Returning true
		// consumes the key, so the activity only exits through dialog 2.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(2);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while paused and restart in onResume. Indices are saved here and
		// again in onStop.
		myLocationOverlay.disableMyLocation();
		AppUtils.stopLocation(this);
		saveLocatePrefs();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Preparation is delegated for every id, including those built locally.
		mapHelper.prepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// When the app reports a rapid click, the window's decor view is saved as an image before
		// the menu is prepared.
		if (((SPApp) getApplication()).isRapidClick()) {
			CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
		}

		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
		// The GPS button is enabled only when at least one of the GPS or network providers is on.
		boolean locationEnabled = locator.isGpsProviderEnabled() || locator.isNetworkProviderEnabled();
		gpsButton.setEnabled(locationEnabled);
		AppUtils.startLocation(SPConfigPositionPane.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (address.length() != 0) {
			centerAddressView.setText(address);
		}
		// Order of choice: the startMode dialogs first, then the coordinates, then the address
		// search, and finally the best known location.
		if (startMode == 1) {
			showDialog(1);
		} else if (startMode == 2) {
			showDialog(0);
		} else if (latE6 != 0 && lngE6 != 0) {
			moveToLatLng(latE6, lngE6);
		} else if (address.length() != 0) {
			searchAddress(address);
		} else {
			Location location = locator.getBestLocation();
			if (location != null) {
				// The toast shows the name of the provider that gave the fix.
				showToast(location.getProvider());
				// Degrees are converted to microdegrees, and the cast truncates toward zero:
				// 25.0330009 becomes 25033000.
				latE6 = (int) (location.getLatitude() * 1E6);
				lngE6 = (int) (location.getLongitude() * 1E6);
				moveToLatLng(latE6, lngE6);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveLocatePrefs();
	}

}
