/*
 * Runs the navigation screen toward one point of interest. The item selected in NearbySearch
 * supplies a category and the destination coordinates, and PoiSearch for that category supplies
 * the title. onCreate builds the map overlays and the mode buttons, and onResume registers
 * location and orientation listeners. GPS or network fixes then flow through refreshLocation into
 * currentPoint, the finger overlay and the distance bubble. navigationType picks between the
 * camera-button path (0) and the map-button path (1) and is kept across recreation through the
 * saved bundle. onPause undoes each registration made in onResume, using the stored listener ids.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.galvonex.lab.ar.map.CircleLocationOverlay;
import com.galvonex.lab.ar.map.FingerOverlay;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.map.SPNaviMapView;
import com.galvonex.lab.ar.map.SpanCalculator;
import com.galvonex.lab.ar.map.TapListener;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;
import com.galvonex.lab.ar.util.OrientationListener;
import com.galvonex.lab.ar.util.OrientationSensor;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPNavigationPane extends SPSocialActivity implements ArListener,
		DualLocationCallback, OrientationListener, TapListener, ProgressCallback {

	private static final String TAG = SPNavigationPane.class.getSimpleName();

	/**
	 * Config flag read once, when the activity object is constructed; optBoolean yields false when
	 * the key is absent.
	 */
	boolean nearbySearchCalculate = AppUtils.getInstance().getConfig().optBoolean("nearby_search_calculate_adapter_data");

	/**
	 * Reused bounding-box builder; fitMapToRoute clears it before and after each use, so points
	 * never carry over between calls.
	 */
	private SpanCalculator boundsCalculator = new SpanCalculator();

	/**
	 * Shared instances taken from AppUtils static fields at construction; this activity registers
	 * with them in onResume and deregisters in onPause.
	 */
	private final OrientationSensor routeNotifier = AppUtils.locationProvider;
	private final LocationTracker locationService = AppUtils.locationService;

	/**
	 * Id returned by routeNotifier.addListener; it is only set, and only removed in onPause, while
	 * hasSavedRoute is true.
	 */
	private int savedRouteId = -1;
	private int lastEventId = -1;

	private float currentAzimuth = 0f;

	/**
	 * Ids returned by the locationService add-listener calls in onResume, kept so onPause removes
	 * the same registrations; -1 until the first resume.
	 */
	private int positionListenerId = -1;
	private int headingListenerId = -1;

	ArDisplayController naviHelper;

	View mainView;

	/**
	 * 0 takes the camera-button path and 1 the map-button path (see selectNaviMode); loaded from
	 * preferences on a fresh start and from the saved bundle otherwise.
	 */
	int navigationType;

	LinearLayout zoomLayout;

	ImageView zoomInButton;
	ImageView zoomOutButton;

	ToggleButton camButton;
	ToggleButton mapButton;

	Button goButton;

	GeoCoordinate currentPoint;
	private GeoCoordinate destinationPoint;

	MapView mapView;

	SPNaviMapView naviMapView;

	MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	private NavigationOverlay destinationOverlay;
	private FingerOverlay fingerOverlay;

	/**
	 * Holds the bearingBetween result from currentPoint to destinationPoint, which is handed to
	 * the finger overlay as its heading.
	 */
	private float distance;
	private int pinHeight;

	int mapDiagonal;
	boolean needsRefresh;

	private boolean hasSavedRoute;

	private Location lastLocation;

	private float[] orientationValues;

	/**
	 * Replays a click on the matching mode button so the listener attached in onCreate runs; any
	 * navigationType other than 0 or 1 leaves both buttons untouched.
	 */
	final void selectNaviMode() {
		switch (navigationType) {
			case 0: {
				camButton.performClick();
				break;
			}
			case 1: {
				mapButton.performClick();
				break;
			}
		}
	}

	/**
	 * Creates the display controller from the app's helper and sets it up; naviHelper must exist
	 * before initGuideLayout and every lifecycle method that uses it.
	 */
	public void initNavigator() {
		naviHelper = new ArDisplayController(this, ((SPApp) getApplication()).getHelper());
		naviHelper.prepareWindow();
		naviHelper.forcePortrait();
		naviHelper.setRotationCallback(this);
		naviHelper.setInfoListener(this);
	}

	public void initGuideLayout() {
		// optString returns an empty string for a missing key, so an unset config falls back to
		// the navi_service layout; otherwise the named layout is looked up by resource name.
		final String alternate = AppUtils.getInstance().getConfig().optString("direction_guide_alternative_layout");
		naviHelper.initDisplay(1, AppUtils.getResourceId(this, "layout", alternate.length() == 0 ? "navi_service" : alternate));
	}

	final void fitMapToRoute() {
		// Runs only when the map overlays were built (hasMapSupport false, as in onCreate) and the
		// app is not offline-only; needs myLocationOverlay, currentPoint and destinationPoint from
		// onCreate and a measured mapView width.
		if (!hasMapSupport && !AppUtils.isOfflineOnly()) {
			// Cleared first so the box covers only the overlay's own fix when it has one, plus
			// currentPoint and destinationPoint.
			boundsCalculator.clear();
			final GeoPoint myLocation = myLocationOverlay.getMyLocation();
			if (myLocation != null) {
				boundsCalculator.add(myLocation);
			}
			boundsCalculator.add(currentPoint.toGeoPoint());
			boundsCalculator.add(destinationPoint.toGeoPoint());
			final int halfWidth = mapView.getWidth() / 2;
			final int radiusMeters = (int) CommonUtils.distanceBetween(currentPoint, destinationPoint);
			final Point topLeft = boundsCalculator.getNorthEast();
			final Point bottomRight = boundsCalculator.getSouthWest();
			// Cleared again once the corners are read, leaving the shared calculator empty for the
			// next caller.
			boundsCalculator.clear();
			// zoomToSpan gets the absolute differences between the two corners; the loop below may
			// then zoom out further.
			mapController.zoomToSpan(Math.abs(topLeft.x - bottomRight.x), Math.abs(topLeft.y - bottomRight.y));
			int zoomLevel = mapView.getZoomLevel();
			// zoom out until the route distance fits into half the map width
			while (true) {
				// Worked example: if radiusMeters maps to 800 px and halfWidth is 240, one step
				// down gives 400 px, which is still too wide, and a second gives 200 px, so the
				// loop breaks, since each zoom level halves the scale. It also stops at level 0
				// whether or not the route fits.
				if (mapView.getProjection().metersToEquatorPixels(radiusMeters) > halfWidth) {
					mapController.setZoom(--zoomLevel);
				} else {
					break;
				}
				if (zoomLevel <= 0) {
					break;
				}
			}
			// When the span landed on the maximum zoom, the zoom-in button is dimmed by lowering
			// its drawable's alpha and then disabled.
			if (mapView.getZoomLevel() == mapView.getMaxZoomLevel()) {
				final Drawable zoomInImage = zoomInButton.getDrawable();
				zoomInImage.setAlpha(175);
				zoomInButton.setImageDrawable(zoomInImage);
				zoomInButton.setEnabled(false);
			}
			// Posted, so ClickRunnable runs from the UI message queue after this method returns.
			mapView.post(new ClickRunnable(this));
		}
	}

	final void resumeNavigator() {
		naviHelper.forcePortrait();
	}

	final void stopNavigation() {
		updateNavigation(false, true);
	}

	/**
	 * Cancels any pending toast from the location service before handing both flags to naviHelper;
	 * stopNavigation passes false and true.
	 */
	void updateNavigation(boolean restart, boolean isStopped) {
		locationService.getToast().cancel();
		naviHelper.setScreenOrientation(restart, isStopped);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Copies the latest fix into currentPoint in place and recomputes the bearing. Only when the
	 * map overlays exist (myLocationOverlay set in onCreate) does it move the finger, refresh the
	 * bubble and click goButton so its RecenterListener runs. Needs lastLocation and
	 * destinationPoint already set.
	 */
	private void refreshLocation() {
		currentPoint.latitude = lastLocation.getLatitude();
		currentPoint.longitude = lastLocation.getLongitude();
		distance = (float) CommonUtils.bearingBetween(currentPoint, destinationPoint);
		if (myLocationOverlay != null) {
			fingerOverlay.setLocation(currentPoint.toGeoPoint());
			fingerOverlay.setHeading(distance);
			updateDistanceText();
			goButton.performClick();
		}
	}

	/**
	 * The distance is truncated to an int before formatting (152.9 becomes 152) and written as
	 * snippet 0 of the single destination item; the bubble is re-shown and refreshed only if
	 * already visible, so a hidden bubble stays hidden.
	 */
	private void updateDistanceText() {
		final String distanceText = CommonUtils.formatDistance((int) CommonUtils.distanceBetween(currentPoint, destinationPoint));
		destinationOverlay.setSnippetAt(0, distanceText);
		if (destinationOverlay.isBubbleVisible()) {
			destinationOverlay.showBubble(0);
			destinationOverlay.refreshBubble();
		}
	}

	/**
	 * Reloads the orientation settings through AppUtils; onConfigurationChanged calls this after
	 * each configuration change.
	 */
	private void registerSensors() {
		AppUtils.loadOrientation(this);
		AppUtils.loadConfigOrientation(this);
		if (AppUtils.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			return;
		}
	}

	@Override
	public void onProgress() {
		// Progress callbacks stop navigation only in navigationType 0.
		if (navigationType == 0) {
			stopNavigation();
		}
	}

	@Override
	public void onRotation(float azimuth) {
	}

	@Override
	public void onLocation(Location location) {
		// GPS and network fixes take the same path, so whichever arrives last sets currentPoint.
		lastLocation = location;
		refreshLocation();
	}

	@Override
	public void onNetworkLocation(Location location) {
		lastLocation = location;
		refreshLocation();
	}

	@Override
	public void onOrientationChanged(float[] values) {
		orientationValues = values;

		// Index 0 of the sensor values is used as the azimuth; in navigationType 1 the map view is
		// set to its negative (30 becomes -30) and redrawn.
		currentAzimuth = orientationValues[0];

		if (navigationType == 1) {
			naviMapView.setDegree(-currentAzimuth);
			naviMapView.invalidate();
		}
	}

	@Override
	public void onItemClick(int stepIndex) {
	}

	@Override
	public void onTapped(GeoPoint location, MapView mapView) {
	}

	@Override
	public void onVisibleIndexes(Integer[] valueIds) {
	}

	public MapController getMapController() {
		return mapController;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cancels the location toast, then reloads orientation settings for the new configuration.
		locationService.getToast().cancel();	
		registerSensors();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A null bundle means a fresh start, so the preference is read; a recreated activity
		// restores the value written in onSaveInstanceState.
		if (savedInstanceState == null) {
			navigationType = Preferences.getInt(this, "pref_navigation_type");
		} else {
			navigationType = savedInstanceState.getInt("navigation_type");
		}

		// initNavigator runs before setContentView and initGuideLayout after it, and mainView is
		// read from naviHelper only once initDisplay has run.
		initNavigator();

		setContentView(AppUtils.getResourceId(this, "layout", "ar_main"));

		initGuideLayout();

		mainView = naviHelper.getDisplayView();

		camButton = (ToggleButton) findViewById(AppUtils.getResourceId(this, "id", "navi_cam_btn"));
		mapButton = (ToggleButton) findViewById(AppUtils.getResourceId(this, "id", "navi_map_btn"));
		goButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "navi_go_btn"));
		// Their row starts gone in ar_main, which the results screen shares.
		((View) camButton.getParent()).setVisibility(View.VISIBLE);

		// With hasMapSupport set, the mode buttons keep their layout space but are hidden, and the
		// map overlays below are skipped.
		if (hasMapSupport) {
			camButton.setVisibility(View.INVISIBLE);
			mapButton.setVisibility(View.INVISIBLE);
		}

		naviMapView = (SPNaviMapView) findViewById(AppUtils.getResourceId(this, "id", "navi_map_view"));

		mapView = (MapView) findViewById(AppUtils.getResourceId(this, "id", "navi_map"));
		mapController = mapView.getController();
		mapView.setClickable(true);

		// categoryId stays -1 when the selected item lacks an integer "c". PoiSearch.getInstance
		// then decides the result, and a null PoiSearch skips the whole destination setup, leaving
		// only the button listeners.
		int categoryId = -1;
		final NearbySearch search = NearbySearch.getInstance();
		final JSONObject poiData = search.getItem(search.getSelectedIndex());
		try {
			categoryId = poiData.getInt("c");
		} catch (JSONException ex) {
		}
		final PoiSearch poiSearch = PoiSearch.getInstance(categoryId);
		final JSONObject poiSearchItem = poiSearch == null ? null : poiSearch.getItem(0);
		if (poiSearch != null) {
			String title = "";
			String desc = "";
			// The keys are read in order, the coordinates first. The first missing key ends the
			// block, so later fields keep their defaults.
			try {
				destinationPoint = new GeoCoordinate(poiData.getDouble("la"), poiData.getDouble("lo"));
				title = poiSearchItem.getString("u1");
				desc = CommonUtils.formatDistance(poiData.getInt("d"));
			} catch (JSONException ex) {
			}
			// Prefers the location service's best fix; with none, it starts from copy() of the
			// search's stored location.
			lastLocation = locationService.getBestLocation();
			if (lastLocation == null) {
				currentPoint = search.getLocation().copy();
			} else {
				currentPoint = new GeoCoordinate(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			distance = (float) CommonUtils.bearingBetween(currentPoint, destinationPoint);

			if (!hasMapSupport) {
				// Overlays are added in draw order: location circle, destination pin, then the
				// finger on top.
				final List<Overlay> overlays = mapView.getOverlays();
				myLocationOverlay = new CircleLocationOverlay(this, mapView);
				overlays.add(myLocationOverlay);
				final Drawable pin = getResources().getDrawable(AppUtils.getResourceId(this, "drawable", "map_pin_r"));
				// The pin's intrinsic height is recorded before the drawable is handed to the
				// destination overlay.
				pinHeight = pin.getIntrinsicHeight();
				destinationOverlay = new NavigationOverlay(pin, this, mapView);
				destinationOverlay.addItem(new OverlayItem(destinationPoint.toGeoPoint(), title, desc));
				// The item is populated before showBubble(0), and updateDistanceText then replaces
				// the snippet desc, taken from key "d", with the distance computed from
				// currentPoint.
				destinationOverlay.populateItems();
				overlays.add(destinationOverlay);
				destinationOverlay.showBubble(0);
				updateDistanceText();
				Drawable bluePin = getResources().getDrawable(AppUtils.getResourceId(this, "drawable", "navi_finger_small"));
				bluePin = BubbleItemizedOverlay.centerBounds(bluePin);
				fingerOverlay = new FingerOverlay(this, mapView, currentPoint.toGeoPoint(), bluePin);
				overlays.add(fingerOverlay);
				fingerOverlay.setHeading(distance);
				fingerOverlay.setTapListener(this);
			}

			zoomLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "zoom"));
			zoomInButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_in"));
			zoomOutButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_out"));

			zoomInButton.setOnClickListener(new ZoomInListener(this));
			zoomOutButton.setOnClickListener(new ZoomOutListener(this));

			// The route loader receives a one-element array holding the selected item; both
			// runnables are posted, so they run after onCreate returns.
			final JSONArray poiList = new JSONArray();
			poiList.put(poiData);
			mainView.post(new RouteLoadRunnable(this, poiList));
			mapView.post(new LayoutRunnable(this));
		}

		// These listeners are attached whether or not a destination was set up.
		camButton.setOnClickListener(new ListModeListener(this));
		mapButton.setOnClickListener(new MapModeListener(this));
		goButton.setOnClickListener(new RecenterListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			// Id -1 builds a warning dialog whose OK button goes to DialogOkListener; any other id
			// yields null.
			case -1: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(getString(AppUtils.getResourceId(this, "string",
						"navi_warnning_title")));
				builder.setMessage(getString(AppUtils.getResourceId(this, "string",
						"navi_warnning_message")));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(android.R.string.ok), new DialogOkListener(this));
				dialog = builder.create();
				break;
			}
			default: {
				dialog = null;
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationService.getToast().cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		naviHelper.stopOrientation();
		naviHelper.stopSensors();
		// Removes the route listener only if onResume added one; stopListening runs either way.
		if (hasSavedRoute) {
			routeNotifier.removeListener(savedRouteId);
		}
		routeNotifier.stopListening();
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		locationService.removeGpsListener(positionListenerId);
		locationService.removeNetworkListener(headingListenerId);
		locationService.pause();
		// In navigationType 0 the portrait lock is reapplied and the camera paused.
		if (navigationType == 0) {
			resumeNavigator();
			naviHelper.pauseCamera();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On a rapid click, menu preparation doubles as a screenshot trigger: the AR view is
		// captured to screenshotDir/<current millis>.jpg while mainView is visible, and otherwise
		// the window's decor view is saved as an image.
		if (((SPApp) getApplication()).isRapidClick()) {
			if (mainView.getVisibility() == View.VISIBLE) {
				PhotoCapture.capture(this, AppUtils.screenshotDir + File.separator + System.currentTimeMillis() + ".jpg",
						naviHelper, null);
			} else {
				CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The result of startListening decides both whether a route listener is added here and
		// whether onPause removes it.
		hasSavedRoute = routeNotifier.startListening();
		if (hasSavedRoute) {
			savedRouteId = routeNotifier.addListener(this);
		}
		locationService.resume();
		positionListenerId = locationService.addGpsListener(this);
		headingListenerId = locationService.addNetworkListener(this);
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
		}
		naviHelper.startOrientation();
		naviHelper.startSensors();
		// A pending refresh in navigationType 0 is posted to mainView rather than run inline.
		if (navigationType == 0 && needsRefresh) {
			mainView.post(new UpdateRunnable(this));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putInt("navigation_type", navigationType);
	}

	protected void onSetupDone() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
