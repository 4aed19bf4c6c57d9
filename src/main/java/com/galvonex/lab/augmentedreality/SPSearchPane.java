/*
 * Shows nearby search results from the shared NearbySearch in one of three modes chosen by
 * searchType: 0 is a list, 1 is the camera display controller and 2 is a map with overlays.
 * Results are paged ten per page. onCreate reads preferences and service settings, then builds the
 * display controller, layout, views and gallery in that order, and posts the first search.
 * onDialogDone loads fresh results into the controller and re-clicks the active tab. Orientation
 * and location callbacks feed bearing and searchCenter, which redraw list icons or map overlays.
 * Item clicks record the selection in QueryParams and start a POI search through poiRequester.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvonex.lab.ar.map.SPCompassView;
import com.galvonex.lab.ar.map.MapAspectOverlay;
import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.galvonex.lab.ar.map.CircleLocationOverlay;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.map.SpanCalculator;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;
import com.galvonex.lab.ar.util.OrientationListener;
import com.galvonex.lab.ar.util.OrientationSensor;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.NearbySearchRequester;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.search.PoiSearchRequester;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.data.SearchResult;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPSearchPane extends SPSocialActivity implements DialogListener, ArListener,
		ProgressCallback, DualLocationCallback, OrientationListener, IntCallback {
	private static final String TAG = SPSearchPane.class.getSimpleName();

	View contentView;
	LinearLayout zoomLayout;
	ImageView zoomInButton;
	ImageView zoomOutButton;
	ListView resultList;
	MapView mapView;
	private CircleLocationOverlay myLocationOverlay;
	private MapAspectOverlay rangeOverlay;
	NearbyMapOverlay locationOverlay;
	ClickMapOverlay pinOverlay;
	ServiceMapOverlay extraOverlay;
	ToggleButton listToggle;
	ToggleButton cameraToggle;
	ToggleButton mapToggle;
	private Button rangeButton;
	FrameLayout topBar;
	SPCompassView compassView;
	LinearLayout bottomBar;
	private TextView pageText;
	private TextView totalText;
	TextView titleText;
	TextView amountValueText;
	TextView arrangeValueText;
	ImageButton nearButton;
	ImageButton farButton;
	LoadingViewHolder messageBar;
	private View scopeSetupView;
	SeekBar arrangeSeekBar;
	SeekBar amountSeekBar;
	SPGallery gallery;
	LinearLayout toolbarGroup;
	HorizontalScrollView scrollView;
	String locationName;
	private String backgroundPath;
	String pendingLabel;
	String scopeLabel;
	String[] labels;
	String[] serviceNames;
	/**
	 * The four list-row view ids (icon, name, description, distance), filled in onCreate and
	 * passed to each SearchResultAdapter with resourceStrings.
	 */
	private int[] itemViewIds;
	private SearchResultAdapter resultAdapter;
	/**
	 * Holds the "map_extra" array last read by addExtraOverlays.
	 */
	private JSONArray poiArray;
	/**
	 * Moved in place by updateLocation on every GPS or network fix; it starts at the best known
	 * location, or at searchOrigin when there is none.
	 */
	GeoCoordinate searchCenter;
	/**
	 * The point the results are measured from: the search location when one is set, otherwise
	 * dataHelper's location. Extra-item distances and the map span are based on it.
	 */
	private GeoCoordinate searchOrigin;
	private Location currentLocation;
	private float[] orientation;
	MapController mapController;
	private SpanCalculator spanCalculator;
	ArDisplayController searchService;
	MenuNode subService;
	Map focusedIconCache;
	Map plainIconCache;
	PoiSearchRequester poiRequester;
	NearbySearchRequester nearbyRequester;
	/**
	 * The NearbySearch singleton, assigned in the instance initializer and shared with
	 * DirectionIconView, which reads items from it.
	 */
	final NearbySearch dataHelper;
	private DialogListener listener;
	final String[] resourceStrings;
	/**
	 * 0 list, 1 camera, 2 map; saved under "search_type" so a recreated activity keeps its mode.
	 */
	int searchType;
	boolean topDownLayout;
	boolean calculateAdapter;
	boolean noPrefix;
	private boolean nsScope;
    
	private boolean topNodesEnabled;
	private boolean subServTypeDb;
	private boolean reloadFlag;
	boolean resultsEmpty;
	private boolean resumedPending;
	/**
	 * Position within the current page (0 to 9) of the last clicked item; openDetail turns it back
	 * into an absolute index.
	 */
	int pendingIndex;
	int oauthId;
	float searchRange;
	int searchAmount;

	final OrientationSensor sensorHelper;
	private final LocationTracker networkHelper;
	/**
	 * Listener id from sensorHelper.addListener; it stays -1 until onResume registers one.
	 */
	private int pendingRequestCode;
	/**
	 * Heading taken from orientation[0]. It starts at -1, which DirectionIconView reads as "no
	 * heading yet".
	 */
	float bearing;
	private int gpsListenerId;
	private int networkListenerId;
	/**
	 * Index of the selected gallery item; -1 until initGallery reads it from the indexed node's
	 * caption.
	 */
	int galleryIndex;
	/**
	 * QueryParams count taken in onCreate. onResume resets the count to it, so entries written at
	 * and after it by openDetail are overwritten on the next click.
	 */
	private int logSeq;

	/**
	 * One-based page number; page p covers items (p-1)*10 to p*10-1.
	 */
	int page;

	/**
	 * Stores the page on the active mode's view, then sets prev/next state. With 3 pages: page 1
	 * disables prev and enables next, page 2 enables both, and page 3 disables next and enables
	 * prev.
	 */
	private void updateNavButtons() {
		switch (searchType) {
		case 0:
			resultList.setTag(page);
			break;
		case 1:
			cameraToggle.setTag(page);
			break;
		case 2:
			mapView.setTag(page);
			break;
		}
		int pageCount = dataHelper.getPageCount();
		if (page == pageCount)
			farButton.setEnabled(false);
		if (page > 1 && !nearButton.isEnabled())
			nearButton.setEnabled(true);
		if (page == 1)
			nearButton.setEnabled(false);
		if (page < pageCount && !farButton.isEnabled()) {
			farButton.setEnabled(true);
		}
	}

	/**
	 * Updates searchCenter in place. rangeOverlay is created together with myLocationOverlay in
	 * initViews, so the null check covers both.
	 */
	private void updateLocation() {
		searchCenter.latitude = currentLocation.getLatitude();
		searchCenter.longitude = currentLocation.getLongitude();
		if (myLocationOverlay != null)
			rangeOverlay.setLocation(searchCenter.toGeoPoint());
	}

	/**
	 * Hides the message bar and cancels the tracker's toast before the display controller changes
	 * orientation.
	 */
	void refreshSearch(boolean force, boolean apply) {
		messageBar.hide();
		networkHelper.getToast().cancel();
		searchService.setScreenOrientation(force, apply);
	}

	/**
	 * Hides the message bar before switching the display controller's portrait mode.
	 */
	private void refreshList(boolean flag) {
		messageBar.hide();
		searchService.setPortraitMode(flag);
	}

	/**
	 * Looks up every view by resource name through AppUtils.getResourceId. searchService and
	 * dataHelper must already be set, because contentView and searchOrigin come from them.
	 */
	private void initViews() {
		topBar = (FrameLayout) findViewById(AppUtils.getResourceId(this, "id", "srch_top"));
		listToggle = (ToggleButton) findViewById(AppUtils.getResourceId(this, "id", "srch_list_btn"));
		cameraToggle = (ToggleButton) findViewById(AppUtils.getResourceId(this, "id", "srch_cam_btn"));
		mapToggle = (ToggleButton) findViewById(AppUtils.getResourceId(this, "id", "srch_map_btn"));
		rangeButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "srch_range_btn"));
		// The map toggle is hidden when hasMapSupport is true. The map overlays below are built
		// only when it is false.
		if (hasMapSupport)
			mapToggle.setVisibility(View.GONE);
		// The camera toggle is hidden whenever isLocationUnavailable returns false; onCreate also
		// leaves mode 1 in that case.
		if (!AppUtils.isLocationUnavailable())
			cameraToggle.setVisibility(View.GONE);
		contentView = searchService.getDisplayView();
		resultList = (ListView) findViewById(AppUtils.getResourceId(this, "id", "srch_list"));
		mapView = (MapView) findViewById(AppUtils.getResourceId(this, "id", "srch_map"));
		compassView = (SPCompassView) findViewById(AppUtils.getResourceId(this, "id", "srch_compass"));
		bottomBar = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "srch_bottom"));
		pageText = (TextView) findViewById(AppUtils.getResourceId(this, "id", "srch_page_text"));
		totalText = (TextView) findViewById(AppUtils.getResourceId(this, "id", "srch_total_text"));
		nearButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "srch_near_ib"));
		farButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "srch_far_ib"));
		searchOrigin = dataHelper.hasSearchLocation() ? dataHelper.getSearchLocation() : dataHelper.getLocation();
		currentLocation = networkHelper.getBestLocation();
		// Without a fix yet, the center starts from searchOrigin; onLocation and onNetworkLocation
		// move it later.
		if (currentLocation == null)
			searchCenter = searchOrigin.copy();
		else
			searchCenter = new GeoCoordinate(
					currentLocation.getLatitude(),
					currentLocation.getLongitude());
		if (!hasMapSupport) {
			mapController = mapView.getController();
			mapView.setEnabled(true);
			mapView.setClickable(true);
			Drawable extraIcon = getResources().getDrawable(
					AppUtils.getResourceId(this, "drawable", "map_extra"));
			extraOverlay = new ServiceMapOverlay(extraIcon, this, mapView);
			Drawable pinIcon = getResources().getDrawable(
					AppUtils.getResourceId(this, "drawable", "map_pin_default"));
			pinOverlay = new ClickMapOverlay(pinIcon, this, mapView);
			pinOverlay.setupClickListener();
			Drawable markerIcon = getResources().getDrawable(
					AppUtils.getResourceId(this, "drawable", "locate"));
			locationOverlay = new NearbyMapOverlay(markerIcon, this, mapView);
			// Overlays are added in this order: range ring, own location, then the search location
			// marker. Map overlays draw in list order, so later ones sit on top. pinOverlay is
			// added later by loadMapPage.
			List overlays = mapView.getOverlays();
			Drawable rangeRing = getResources().getDrawable(
					AppUtils.getResourceId(this, "drawable", "map_aspect"));
			Drawable centeredRange = BubbleItemizedOverlay.centerBounds(rangeRing);
			rangeOverlay = new MapAspectOverlay(
					this,
					mapView,
					searchCenter.toGeoPoint(),
					centeredRange);
			overlays.add(rangeOverlay);
			myLocationOverlay = new CircleLocationOverlay(this, mapView);
			overlays.add(myLocationOverlay);
			String label = getString(AppUtils.getResourceId(this, "string", "search_location_title"));
			String hint = getString(nsScope ? 
					AppUtils.getResourceId(this, "string", "search_location_snippet") : 
					AppUtils.getResourceId(this, "string", "search_location_current"));
			// Locate type 1 adds the position tab title in parentheses to the marker label.
			if (dataHelper.getLocateType() == 1)
				label = label + String.format(
						"(%s)",
						getString(AppUtils.getResourceId(this, "string", "pref_tabspec_position")));
			OverlayItem locationItem = new OverlayItem(dataHelper.getLocation().toGeoPoint(), label, hint);
			locationOverlay.setItem(locationItem);
			overlays.add(locationOverlay);
		}
		zoomLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "zoom"));
		zoomInButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_in"));
		zoomOutButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_out"));
		zoomInButton.setOnClickListener(new ZoomClickListener(this));
		zoomOutButton.setOnClickListener(new SearchZoomOutClickListener(this));
		// Must follow the lookup of nearButton and farButton; it sets the page-1 button state
		// before the listeners are attached.
		updateNavEnabled();
		PreviousPageClickListener prevList = new PreviousPageClickListener(this);
		nearButton.setOnClickListener(prevList);
		NextPageClickListener nextList = new NextPageClickListener(this);
		farButton.setOnClickListener(nextList);
		resultList.setOnItemClickListener(new SearchResultItemClickListener(this));
		resultList.setOnItemLongClickListener(new ToggleSelectionListener(this));
		ShowFirstTabListener list1 = new ShowFirstTabListener(this);
		listToggle.setOnClickListener(list1);
		ShowSecondTabListener list2 = new ShowSecondTabListener(this);
		cameraToggle.setOnClickListener(list2);
		ShowThirdTabListener list3 = new ShowThirdTabListener(this);
		mapToggle.setOnClickListener(list3);
		ShowHelpDialogListener helpDlgShowListener = new ShowHelpDialogListener(this);
		rangeButton.setOnClickListener(helpDlgShowListener);
		// The bar is attached to the root view and starts hidden, already holding the "location
		// changed" text; tapping it runs RefreshClickListener.
		messageBar = new LoadingViewHolder(this, (ViewGroup) topBar.getRootView());
		messageBar.hideProgress();
		messageBar.hide();
		messageBar.setMessage(getString(AppUtils.getResourceId(this, "string", "search_location_changed")));
		messageBar.getLoadingView().setOnClickListener(new RefreshClickListener(this));
		initScopeDialogView();
	}

	final void updateScopeUi() {
		// Converts stored values to seek bar progress. The range offset is 0.5 in steps of 0.1 and
		// the amount offset is 10, so a range of 1.5 gives 15 - 5 = 10 and an amount of 20 gives
		// 10. The labels come from Preferences helpers applied to the same progress values.
		int rangeProgress = (int)(searchRange / 0.1F) - 5;
		int amountProgress = searchAmount - 10;
		arrangeSeekBar.setProgress(rangeProgress);
		amountSeekBar.setProgress(amountProgress);
		DecimalFormat formatter = new DecimalFormat("0.0");
		arrangeValueText.setText(" " + formatter.format(Preferences.scaleFactor(rangeProgress)));
		amountValueText.setText(" " + Preferences.addTen(amountProgress));
	}

	/**
	 * Inflates the scope layout once; onCreateDialog uses the same view for dialog 0. The range
	 * controls are hidden, so only the amount slider shows, and both sliders share one
	 * SliderChangeListener.
	 */
	private void initScopeDialogView() {
		scopeSetupView = View.inflate(this, AppUtils.getResourceId(this, "layout", "srch_scope_setup"), null);
		arrangeSeekBar = (SeekBar) scopeSetupView.findViewById(
				AppUtils.getResourceId(this, "id", "srch_scope_arrange_seekbar"));
		amountSeekBar = (SeekBar) scopeSetupView.findViewById(
				AppUtils.getResourceId(this, "id", "srch_scope_amount_seekbar"));
		arrangeValueText = (TextView) scopeSetupView.findViewById(
				AppUtils.getResourceId(this, "id", "srch_scope_arrange_value"));
		amountValueText = (TextView) scopeSetupView.findViewById(
				AppUtils.getResourceId(this, "id", "srch_scope_amount_value"));
		arrangeSeekBar.setVisibility(View.GONE);
		arrangeValueText.setVisibility(View.GONE);
		scopeSetupView.findViewById(
				AppUtils.getResourceId(this, "id", "srch_scope_arrange_unit")).setVisibility(View.GONE);
		SliderChangeListener sliderChangeListener = new SliderChangeListener(this);
		arrangeSeekBar.setOnSeekBarChangeListener(sliderChangeListener);
		amountSeekBar.setOnSeekBarChangeListener(sliderChangeListener);
	}

	final void resetList() {
		refreshList(false);
	}

	final void reloadAll() {
		refreshSearch(false, true);
	}

	/**
	 * performClick runs the toggle's own click listener, so the active mode's view is rebuilt as
	 * if the user had tapped it.
	 */
	final void clickActiveTab() {
		switch (searchType) {
		case 0:
			listToggle.performClick();
			break;
		case 1:
			cameraToggle.performClick();
			break;
		case 2:
			mapToggle.performClick();
			break;
		}
	}

	/**
	 * Sets the state for page 1: prev is disabled, and next is enabled unless page 1 is also the
	 * last page.
	 */
	private void updateNavEnabled() {
		nearButton.setEnabled(false);
		if (page == dataHelper.getPageCount())
			farButton.setEnabled(false);
		else
			farButton.setEnabled(true);
	}

	/**
	 * Redraws the page for the active mode, then updates the counters. Page 2 with a total of 15
	 * gives "11-15", and the end is capped at the total.
	 */
	final void updatePage() {
		switch (searchType) {
		case 0:
			loadListPage();
			break;
		case 1:
			searchService.setPage(page);
			break;
		case 2:
			loadMapPage();
			break;
		}
		int pageLower = page * 10;
		int total = dataHelper.getStatusCode();
		String pageInfo = String.format(
				"%d-%d%s", 
				pageLower - 10 + 1, 
				Math.min(total, pageLower),
				getString(AppUtils.getResourceId(this, "string", "search_unit_record")));
		String totalTextContent = String.format(
				"%s%d%s",
				getString(AppUtils.getResourceId(this, "string", "near_search_result_total_brief")),
				total,
				getString(AppUtils.getResourceId(this, "string", "search_unit_record")));
		pageText.setText(pageInfo);
		totalText.setText(totalTextContent);
		if (searchType == 1)
			searchService.invalidateReality();
	}

	/**
	 * A JSONException is treated as no data, which leaves the current adapter in place.
	 */
	private void loadListPage() {
		List data = null;
		try {
			data = dataHelper.getPage(page);
		} catch (JSONException e) {
			data = null;
		}
		if (data != null) {
			View itemView = null;
			int childCount = resultList.getChildCount();
			// Detaches the backgrounds of the visible rows, and clears the old adapter's cached
			// image callbacks, so the drawables stop referencing views that the new adapter
			// replaces.
			if (childCount > 0)
				for (int j = 0; j < childCount; j++) {
					itemView = resultList.getChildAt(j);
					Drawable bg = itemView.getBackground();
					if (bg != null) {
						bg.setCallback(null);
						itemView.setBackgroundDrawable(null);
					}
				}
			if (resultAdapter != null)
				CommonUtils.clearCallbacks(resultAdapter.getImageCache());
			resultAdapter = new SearchResultAdapter(
					this,
					data,
					AppUtils.getResourceId(this, "layout", "srch_list_item"),
					resourceStrings,
					itemViewIds);
			resultAdapter.setImagesEnabled(true);
			resultList.setAdapter(resultAdapter);
			updateNavButtons();
		}
	}

	/**
	 * Does nothing when hasMapSupport is true, because the overlays exist only in the other case.
	 */
	private void loadMapPage() {
		if (!hasMapSupport) {
			List overlays = mapView.getOverlays();
			// pinOverlay comes off the list while it is refilled. addPoiOverlays clears
			// spanCalculator and addExtraOverlays adds to it, so both must run before
			// fitMapToSpan.
			overlays.remove(pinOverlay);
			pinOverlay.clearItems();
			addPoiOverlays();
			addExtraOverlays();
			fitMapToSpan();
			overlays.add(pinOverlay);
			// The location overlay is removed and added back last so its marker draws above the
			// pins.
			overlays.remove(locationOverlay);
			locationOverlay.clearItems();
			String titleText = getString(
					AppUtils.getResourceId(this, "string", "search_location_title"));
			String snippetText = getString(nsScope ? 
					AppUtils.getResourceId(this, "string", "search_location_snippet") 
					: AppUtils.getResourceId(this, "string", "search_location_current"));
			// A named search location takes precedence over the locate type 1 suffix.
			if (dataHelper.hasSearchLocation())
				titleText = titleText + String.format("(%s)", dataHelper.getLocationLabel());
			else if (dataHelper.getLocateType() == 1)
				titleText = titleText + String.format("(%s)", getString(AppUtils.getResourceId(this, "string", "pref_tabspec_position")));
			OverlayItem locationItem = new OverlayItem(dataHelper.getLocation().toGeoPoint(), titleText, snippetText);
			locationOverlay.setItem(locationItem);
			overlays.add(locationOverlay);
			mapView.invalidate();
			updateNavButtons();
		}
	}

	/**
	 * Adds the search centre to the points already collected: the search location when set,
	 * otherwise the device fix for locate type 0 (if any), otherwise searchOrigin. It then centres
	 * and zooms the map to cover them.
	 */
	private void fitMapToSpan() {
		if (dataHelper.hasSearchLocation())
			spanCalculator.add(searchOrigin.toGeoPoint());
		else if (dataHelper.getLocateType() == 0) {
			GeoPoint loc = myLocationOverlay.getMyLocation();
			if (loc != null)
				spanCalculator.add(loc);
		} else {
			spanCalculator.add(searchOrigin.toGeoPoint());
		}
		Point pntNorthEast = spanCalculator.getNorthEast();
		Point pntSouthWest = spanCalculator.getSouthWest();
		Point ptMid = spanCalculator.getCenter();
		// SpanCalculator points carry latitude E6 in x and longitude E6 in y, as the GeoPoint
		// built from ptMid shows.
		int latSpan = Math.abs(pntNorthEast.x - pntSouthWest.x);
		int lonSpan = Math.abs(pntNorthEast.y - pntSouthWest.y);
		mapController.animateTo(new GeoPoint(ptMid.x, ptMid.y));
		mapController.zoomToSpan(latSpan, lonSpan);
		// At maximum zoom the zoom-in button is dimmed to alpha 175 and disabled.
		if (mapView.getZoomLevel() == mapView.getMaxZoomLevel()) {
			Drawable zoomIcon = zoomInButton.getDrawable();
			zoomIcon.setAlpha(175);
			zoomInButton.setImageDrawable(zoomIcon);
			zoomInButton.setEnabled(false);
		}
	}

	/**
	 * Adds only the current page's results. Page 3 of 25 results covers indices 20 to 24. It
	 * starts by clearing spanCalculator, so the span holds this page's points plus what later
	 * steps add.
	 */
	private void addPoiOverlays() {
		JSONArray poiArray = dataHelper.getResults();
		int itemIdx = (page - 1) * 10;
		int endIdx = Math.min(10 + itemIdx, poiArray.length());
		spanCalculator.clear();
		String distance = getString(AppUtils.getResourceId(this, "string", "distance_far_from_search"));
		for (; itemIdx < endIdx; itemIdx++) {
			JSONObject poi = poiArray.optJSONObject(itemIdx);
			// "la" and "lo" are degrees; multiplying by 1e6 and truncating gives GeoPoint
			// microdegrees, so 25.0339 becomes 25033900.
			int latE6 = Double.valueOf(poi.optDouble("la") * 1000000D).intValue();
			int lonE6 = Double.valueOf(poi.optDouble("lo") * 1000000D).intValue();
			String label = poi.optString("u1");
			String snippet = String.format(
					"%s %s",
					distance,
					CommonUtils.formatDistance(poi.optInt("d")));
			GeoPoint poiLocation = new GeoPoint(latE6, lonE6);
			spanCalculator.add(poiLocation);
			OverlayItem overlayItem = new OverlayItem(poiLocation, label, snippet);
			// A result with an "lm" name uses "<name>.png" from the files directory as its marker
			// when that file exists. Otherwise the overlay's default pin is used.
			String silhouetteImageName = poi.optString("lm");
			if (silhouetteImageName != null && silhouetteImageName.length() > 0) {
				String filePath = AppUtils.filesDirPath + File.separator 
						+ silhouetteImageName + ".png";
				if (FileUtils.fileExists(filePath)) {
					BitmapDrawable pinImage = CommonUtils.loadBitmapDrawable(this, filePath);
					overlayItem.setMarker(BubbleItemizedOverlay.bottomBounds(pinImage));
				}
			}
			pinOverlay.addItem(overlayItem);
		}
		pinOverlay.populateItems();
	}

	/**
	 * Fills extraOverlay only while it is empty. On later pages nothing is added, so the extra
	 * items' points enter spanCalculator only on the first fill.
	 */
	private void addExtraOverlays() {
		int overlaySize = extraOverlay.size();
		if (overlaySize <= 0) {
			poiArray = dataHelper.getParsedJson().optJSONArray("map_extra");
			if (poiArray != null) {
				int poiCount = poiArray.length();
				for (int i = 0; i < poiCount; i++) {
					JSONObject poi = poiArray.optJSONObject(i);
					if (poi != null) {
						// Extra items use "lat"/"longt" for coordinates, "name" for the title, and
						// "address" after the distance from searchOrigin in the snippet.
						int latE6 = (int) (poi.optDouble("lat") * 1000000D);
						int lonE6 = (int) (poi.optDouble("longt") * 1000000D);
						String label = poi.optString("name");
						GeoPoint poiLocation = new GeoPoint(latE6, lonE6);
						int interdistance = (int) CommonUtils.distanceBetween(searchOrigin, GeoCoordinate.fromGeoPoint(poiLocation));
						String silhouetteImageName = poi.optString("address");
						OverlayItem overlayItem = new OverlayItem(
								poiLocation, 
								label, 
								String.format(
										"%s - %s",
										CommonUtils.formatDistance(interdistance),
										silhouetteImageName));
						spanCalculator.add(poiLocation);
						// The same variable is reused for the "img" marker name, looked up as
						// "<img>.png" in the files directory.
						silhouetteImageName = poi.optString("img");
						if (silhouetteImageName != null && silhouetteImageName.length() > 0) {
							String filePath = AppUtils.filesDirPath
									+ File.separator
									+ silhouetteImageName
									+ ".png";
							if (FileUtils.fileExists(filePath)) {
								BitmapDrawable pinImage = CommonUtils.loadBitmapDrawable(this, filePath);
								overlayItem.setMarker(BubbleItemizedOverlay.bottomBounds(pinImage));
							}
						}
						extraOverlay.addItem(overlayItem);
					}
				}
				extraOverlay.populateItems();
				// Added to the map only here, so the overlay is on the list at most once per fill.
				mapView.getOverlays().add(extraOverlay);
			}
		}
	}

	@Override
	public void onProgress() {
		// Only camera mode reloads on progress.
		if (searchType == 1)
			reloadAll();
	}

	@Override
	public void onRotation(float bearing) {
	}

	@Override
	public void onPageChanged(int p) {
		// Only the camera controller reports page changes, and the other modes ignore them.
		if (searchType == 1) {
			page = p;
			updateNavButtons();
		}
	}

	@Override
	public void onLocation(Location location) {
		currentLocation = location;
		updateLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * With a stored share account (oauthId above 0) and signedIn false, the share flow runs.
	 * Otherwise the detail for pendingIndex opens directly.
	 */
	@Override
	protected void navigateNode(boolean signedIn) {
		oauthId = Preferences.getInt(this, "pref_oauth_id");
		boolean hasOauth = oauthId > 0;
		if (signedIn || !hasOauth) {
			openDetail(pendingIndex);
		} else {
			setShareTypeFromMenu(oauthId);
			handleClick(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cancels the tracker's toast, because a configuration change invalidates it.
		networkHelper.getToast().cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		itemViewIds = new int[] { 
				AppUtils.getResourceId(this, "id", "srch_icon"), 
				AppUtils.getResourceId(this, "id", "srch_name"), 
				AppUtils.getResourceId(this, "id", "srch_desc"), 
				AppUtils.getResourceId(this, "id", "srch_dist") 
		};
		oauthId = Preferences.getInt(this, "pref_oauth_id");
		ServiceConfig serviceConfig = ServiceConfig.getInstance();
		QueryParams params = QueryParams.getInstance();
		// When the shared search holds no parsed JSON, the settings file and saved search state
		// are reloaded, and an empty query chain is re-parsed from "pref_chain_state".
		if (dataHelper.getParsedJson() == null) {
			serviceConfig.loadSettingsFile();
			dataHelper.setContext(this);
			dataHelper.restoreState();
			if (params.getCount() == 0)
				params.parseQuery(Preferences.getString(this, "pref_chain_state"));
		}
		logSeq = params.getCount();
		String mainServId = Preferences.getString(this, "pref_main_serv_id");
		String subServId = Preferences.getString(this, "pref_sub_serv_id");
		MenuNode settings = serviceConfig.getSettings();
		if (settings == null) {
			serviceConfig.loadSettingsFile();
			settings = serviceConfig.getSettings();
			if (params.getCount() == 0)
				params.parseQuery(Preferences.getString(this, "pref_chain_state"));
		}
		// subService resolves to the main service itself when both ids match, otherwise to the
		// matching descendant. If the main id is unknown, the current subService stays.
		InfoItem mainServiceItem = (InfoItem)settings.getChildByKey(mainServId);
		FormField subElement = subService;
		if (mainServiceItem != null) {
			if (mainServId.equals(subServId))
				subElement = mainServiceItem;
			else
				subElement = mainServiceItem.findDescendant(subServId);
			subService = (MenuNode)subElement;
		}
		subServTypeDb = TextUtils.equals(Preferences.getString(this, "pref_sub_serv_type"), "db");
		searchRange = Preferences.getFloat(this, "pref_search_range");
		searchAmount = Preferences.getInt(this, "pref_search_amount");
		if (subService != null && subService.getLabel() != null)
			noPrefix = subService.getLabel().equals("np");
		if (savedInstanceState == null) {
			searchType = Preferences.getInt(this, "pref_search_type");
			// Reads as noPrefix || (!isLocationUnavailable() && searchType == 1). Either case
			// falls back to list mode.
			if (noPrefix || !AppUtils.isLocationUnavailable() && searchType == 1)
				searchType = 0;
		} else {
			searchType = savedInstanceState.getInt("search_type");
		}
		initService();
		setContentView(AppUtils.getResourceId(this, "layout", "ar_main"));
		applyAlternativeLayout();
		if (Preferences.getString(this, "pref_ns_scope").equals("Y"))
			nsScope = true;
		else
			nsScope = false;
		initViews();
		mapView.setVisibility(View.INVISIBLE);
		zoomLayout.setVisibility(View.INVISIBLE);
		compassView.setVisibility(View.INVISIBLE);
		topBar.setVisibility(View.INVISIBLE);
		searchService.clearTag();
		// An optional "<mainServId>_g.png" in the files directory becomes the list's tiled
		// background. The old background is detached first.
		backgroundPath = AppUtils.filesDirPath + File.separator + mainServId + "_g.png";
		if (!FileUtils.fileExists(backgroundPath))
			backgroundPath = null;
		if (backgroundPath != null) {
			Drawable oldBackground = resultList.getBackground();
			if (oldBackground != null) {
				oldBackground.setCallback(null);
				resultList.setBackgroundDrawable(null);
			}
			BitmapDrawable repeatingBackground = CommonUtils.loadBitmapDrawable(
					this,
					backgroundPath);
			repeatingBackground.setFilterBitmap(true);
			repeatingBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			resultList.setBackgroundDrawable(repeatingBackground);
		}
		searchService.setRotationCallback(this);
		searchService.setPageCallback(this);
		searchService.setInfoListener(this);
		// post runs the first search on the UI thread after onCreate has returned.
		contentView.post(new SearchRunnable(this));
		if (noPrefix) {
			listToggle.setVisibility(View.INVISIBLE);
			cameraToggle.setVisibility(View.INVISIBLE);
			mapToggle.setVisibility(View.INVISIBLE);
		}
		Drawable markerIcon = getResources().getDrawable(
				AppUtils.getResourceId(this, "drawable", "map_extra"));
		// Replaces any extraOverlay built in initViews, so the map extras start from an empty
		// overlay.
		extraOverlay = new ServiceMapOverlay(markerIcon, this, mapView);
		initGallery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the cached icons and the current adapter's image cache, and cancels the
		// tracker's toast.
		CommonUtils.clearCallbacks(focusedIconCache);
		CommonUtils.recycleAll(plainIconCache);
		networkHelper.getToast().cancel();
		if (resultAdapter != null)
			CommonUtils.clearCallbacks(resultAdapter.getImageCache());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The two requesters may claim the id first. Ids 0 (scope setup) and 1 (location change
		// confirm) are built here, and anything else goes to buildDialog.
		Dialog dialog = poiRequester.createDialog(id);
		if (dialog == null)
			dialog = nearbyRequester.createDialog(id);
		if (dialog == null)
			switch (id) {
			default:
				dialog = null;
				break;
			case 0:
				AlertDialog.Builder scopeDlgBuilder = new AlertDialog.Builder(this);
				scopeDlgBuilder.setView(scopeSetupView);
				SearchConfirmListener positiveLsnr = new SearchConfirmListener(this);
				scopeDlgBuilder.setPositiveButton(android.R.string.ok, positiveLsnr);
				SelectPositionListener negativeLsnr = new SelectPositionListener(this);
				scopeDlgBuilder.setNegativeButton(android.R.string.cancel, negativeLsnr);
				dialog = scopeDlgBuilder.create();
				break;
			case 1:
				AlertDialog.Builder resultDlgBuilder = new AlertDialog.Builder(this);
				resultDlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				String messageTemplate = 
						getString(AppUtils.getResourceId(this, "string", "search_change_confirm"));
				// The message is formatted at creation. onPrepareDialog formats it again because
				// the activity reuses the created dialog when locationName changes.
				resultDlgBuilder.setMessage(String.format(messageTemplate, locationName));
				resultDlgBuilder.setCancelable(false);
				resultDlgBuilder.setPositiveButton(
						android.R.string.ok,
						new ResultDialogOkListener(this));
				resultDlgBuilder.setNegativeButton(
						android.R.string.cancel,
						new ResetSelectionListener(this));
				dialog = resultDlgBuilder.create();
				break;
			}
		return dialog != null ? dialog : buildDialog(id, resultList);
	}

	@Override
	protected void onPause() {
		super.onPause();
		searchService.stopOrientation();
		if (myLocationOverlay != null)
			myLocationOverlay.disableMyLocation();
		networkHelper.removeGpsListener(gpsListenerId);
		networkHelper.removeNetworkListener(networkListenerId);
		networkHelper.pause();
		// The sensor listener is removed only if onResume registered one.
		if (resumedPending)
			sensorHelper.removeListener(pendingRequestCode);
		sensorHelper.stopListening();
		if (searchType == 1) {
			resetList();
			searchService.pauseCamera();
			searchService.stop();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		poiRequester.prepareDialog(id, dialog);
		nearbyRequester.prepareDialog(id, dialog);
		switch (id) {
		case 1:
			((AlertDialog) dialog).setMessage(
					String.format(
							getString(AppUtils.getResourceId(this, "string", "search_change_confirm")),
							locationName));
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When the app reports a rapid click, the menu key takes a screenshot. A visible camera
		// view is captured into screenshotDir with a timestamp name, and otherwise the window's
		// decor view is saved.
		boolean flag = ((SPApp) getApplication()).isRapidClick();
		if (flag) {
			if (contentView.getVisibility() == View.VISIBLE) {
				PhotoCapture.capture(
						this,
						AppUtils.screenshotDir + File.separator + System.currentTimeMillis() + ".jpg",
						searchService,
						null);
			} else {
				CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onVisibleIndexes(Integer ids[]) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the count to logSeq, so params written by the last openDetail are overwritten by
		// the next one.
		QueryParams.getInstance().setCount(logSeq);
		sensorHelper.setMinTimeInterval(100);
		resumedPending = sensorHelper.startListening();
		if (resumedPending)
			pendingRequestCode = sensorHelper.addListener(this);
		poiRequester.restoreProgressDialog();
		nearbyRequester.restoreProgressDialog();
		networkHelper.resume();
		gpsListenerId = networkHelper.addGpsListener(this);
		networkListenerId = networkHelper.addNetworkListener(this);
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			rangeOverlay.setLocation(myLocationOverlay.getMyLocation());
			// Taps recorded while paused are replayed now that location updates are running again.
			if (pinOverlay.hasPendingTap()) {
				pinOverlay.onTap(pinOverlay.getTappedIndex());
				pinOverlay.clearPendingTap();
			}
			if (locationOverlay.hasPendingTap()) {
				locationOverlay.onTap(locationOverlay.getTappedIndex());
				locationOverlay.clearPendingTap();
			}
		}
		searchService.startOrientation();
		// Camera mode re-runs its reset and search once the view has been posted to.
		if (searchType == 1)
			contentView.post(new ResetAndSearchRunnable(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("search_type", searchType);
		// Progress dialogs are hidden before saving only when the map overlays exist.
		if (myLocationOverlay != null) {
			poiRequester.hideProgressDialog();
			nearbyRequester.hideProgressDialog();
		}
	}

	protected void onDataReady() {
	}

	@Override
	public boolean onDialogDone() {
		// Results are loaded only when the nearby requester's error code is 10002. Any other code
		// disables the sensor, reloads the camera view in mode 1, marks the results empty and
		// restores the gallery selection.
		if (nearbyRequester.getErrorCode() != 10002) {
			sensorHelper.setEnabled(false);
			if (searchType == 1)
				reloadAll();
			resultsEmpty = true;
			if (gallery != null && gallery.getAdapter() != null)
				gallery.setSelection(galleryIndex, true);
			return true;
		}
		// Clears radius and amount and the error code, then recomputes searchOrigin for the new
		// result set.
		dataHelper.setRadiusAndAmount(0.0F, 0);
		nearbyRequester.setErrorCode(0);
		searchOrigin = dataHelper.hasSearchLocation() ? dataHelper.getSearchLocation() : dataHelper.getLocation();
		onDataReady();
		// Hands the results to the display controller, ordered by the "d" key with ten per page;
		// calculateAdapter fills both flags.
		searchService.setResult(
				new SearchResult(
						dataHelper.getResults(),
						searchOrigin.toGeoPoint(),
						"d",
						calculateAdapter,
						calculateAdapter,
						10));
		// Clears the page stored on each mode's view before starting again at page 1.
		resultList.setTag(null);
		cameraToggle.setTag(null);
		mapView.setTag(null);
		page = 1;
		updateNavEnabled();
		clickActiveTab();
		if (myLocationOverlay != null) {
			rangeOverlay.setLocation(searchCenter.toGeoPoint());
			locationOverlay.clearItems();
			String label = getString(AppUtils.getResourceId(this, "string", "search_location_title"));
			String hint = getString(nsScope ? 
					AppUtils.getResourceId(this, "string", "search_location_snippet") 
					: AppUtils.getResourceId(this, "string", "search_location_current"));
			if (dataHelper.hasSearchLocation())
				label = label + String.format("(%s)", dataHelper.getLocationLabel());
			else if (dataHelper.getLocateType() == 1)
				label = label
						+ String.format(
								"(%s)",
								getString(AppUtils.getResourceId(this, "string","pref_tabspec_position")));
			OverlayItem locationItem = new OverlayItem(dataHelper.getLocation().toGeoPoint(), label, hint);
			locationOverlay.setItem(locationItem);
		}
		reloadFlag = false;
		sensorHelper.setEnabled(false);
		// Moves the selection highlight from the old gallery item to the index stored in
		// toolbarGroup's tag. This needs initGallery to have built toolbarGroup.
		if (subService != null && galleryIndex != -1) {
			View view = toolbarGroup.getChildAt(galleryIndex);
			view.findViewById(AppUtils.getResourceId(this, "id", "gallery_img")).setSelected(false);
			galleryIndex = Integer.parseInt(toolbarGroup.getTag().toString());
			view = toolbarGroup.getChildAt(galleryIndex);
			view.findViewById(AppUtils.getResourceId(this, "id", "gallery_img")).setSelected(true);
		}
		return true;
	}

	@Override
	public void onItemClick(int index) {
		// Keeps only the position within the page, so 23 becomes 3; openDetail adds (page - 1) *
		// 10 back.
		pendingIndex = index % 10;
		navigateNode(false);
	}

	@Override
	public void onNetworkLocation(Location location) {
		currentLocation = location;
		updateLocation();
	}

	/**
	 * Records the item's "u", the service "vba" and the item's "vbid" as three consecutive query
	 * params starting at logSeq. logSeq itself stays, so onResume rolls the three back.
	 */
	protected void openDetail(int index) {
		// Absolute index into the results; page 2 and index 3 give 13.
		int itemPosition = (page - 1) * 10 + index;
		JSONObject callTarget = dataHelper.getItem(itemPosition);
		String uid = callTarget.optString("u");
		int targetIndex = callTarget.optInt("c");
		String viewBoxId = callTarget.optString("vbid");
		String viewBox = dataHelper.getParsedJson().optString("vba");
		QueryParams params = QueryParams.getInstance();
		params.setEntry(logSeq, "uid", uid, false);
		params.setEntry(logSeq + 1, "vba", viewBox, false);
		params.setEntry(logSeq + 2, "vbid", viewBoxId, false);
		dataHelper.setSelectedIndex(itemPosition);
		PoiSearch request = PoiSearch.getInstance();
		// Without a PoiSearch instance, only the query params and selection are updated.
		if (request != null) {
			if (searchType == 1)
				resetList();
			poiRequester.setListener(listener);
			String status = request.getSessionId();
			// With a stored account or a session id, the request goes through the share handler
			// for oauthId first. If that handler is null, the account type is taken from the
			// session id and its handler is used instead.
			if (oauthId > 0 || status != null) {
				PlurkOAuthBase plurkApi = getShareHandler(oauthId);
				if (plurkApi == null) {
					int shareId = getOAuthId(status);
					setShareTypeFromMenu(shareId);
					plurkApi = getShareHandler(shareId);
				}
				plurkApi.request(request, poiRequester);
			}
			// A request without a base URL falls back to the configured service list.
			if (request.getBaseUrl() == null)
				request.setBaseUrl(ServiceConfig.getInstance().getServiceList());
			sensorHelper.setEnabled(true);
			poiRequester.setResultIndexAndSearch(request, targetIndex);
		}
	}

	@Override
	public void onOrientationChanged(float values[]) {
		orientation = values;
		bearing = orientation[0];
		switch (searchType) {
		case 0:
			int childCount = resultList.getChildCount();
			for (int i = 0; i < childCount; i++)
				try {
					View childView = resultList.getChildAt(i);
					childView.findViewById(AppUtils.getResourceId(this, "id", "srch_icon")).invalidate();
				} catch (Exception exception) {
				}

			break;

		case 2:
			rangeOverlay.setHeading(bearing);
			mapView.invalidate();
			compassView.a(bearing);
			compassView.invalidate();
			break;
		}
	}

	protected void initGallery() {
		// Builds the top row of service buttons only when the config flag is set, and only when
		// subService has an IndexedNode as its first child. The node's caption is parsed as the
		// initial gallery index and also stored as toolbarGroup's tag, which onDialogDone reads
		// back.
		if (topNodesEnabled) {
			gallery = (SPGallery) findViewById(
					AppUtils.getResourceId(this, "id", "gallery"));
			toolbarGroup = (LinearLayout) findViewById(
					AppUtils.getResourceId(this, "id", "toolbar_group"));
			scrollView = (HorizontalScrollView) findViewById(
					AppUtils.getResourceId(this, "id", "hor_scroll_view"));
			titleText = (TextView) findViewById(AppUtils.getResourceId(this, "id", "srch_title"));
			if (subService != null) {
				FormField formField = subService.getChildAt(0);
				if (formField instanceof IndexedNode) {
					IndexedNode indexedNode = (IndexedNode) formField;
					ArrayList items = indexedNode.getItems();
					galleryIndex = Integer.parseInt(indexedNode.getCaption());
					toolbarGroup.setTag(galleryIndex);
					Resources res = getResources();
					int width = (int) res.getDimension(
							AppUtils.getResourceId(this, "dimen", "srch_serv_item_width"));
					int height = (int) res.getDimension(
							AppUtils.getResourceId(this, "dimen", "srch_serv_item_height"));
					int count = items.size();
					// Image names of the items, as the gallery listener and adapter read them.
					serviceNames = new String[count];
					BitmapDrawable selectedImage;
					BitmapDrawable focusedImage;
					for (int i = 0; i < count; i++) {
						View view = android.view.View.inflate(this,
								AppUtils.getResourceId(this, "layout", "srch_top_service_item"), null);
						ImageView imageView = (ImageView) view
								.findViewById(AppUtils.getResourceId(this, "id", "gallery_img"));
						TextView textView = (TextView) view.findViewById(
								AppUtils.getResourceId(this, "id", "gallery_txt"));
						MenuNode menuItem = (MenuNode) items.get(i);
						String nodeKey = menuItem.getKey();
						serviceNames[i] = nodeKey;
						String filePath = AppUtils.filesDirPath + "/" + nodeKey + ".png";
						// the normal-state image is loaded but not used; all states use the focused image
						if (FileUtils.fileExists(filePath))
							CommonUtils.loadBitmapDrawable(this, filePath);
						else
							new BitmapDrawable(
									BitmapFactory.decodeResource(res, android.R.drawable.alert_dark_frame));
						// The focused image comes from "<key>_f.png", with a platform frame
						// drawable as fallback. A tinted copy is passed as the last state
						// argument.
						filePath = AppUtils.filesDirPath + "/" + nodeKey + "_f.png";
						if (FileUtils.fileExists(filePath))
							selectedImage = CommonUtils.loadBitmapDrawable(this, filePath);
						else
							selectedImage = new BitmapDrawable(
									BitmapFactory.decodeResource(res, android.R.drawable.alert_dark_frame));
						focusedImage = new BitmapDrawable(CommonUtils.tintToBitmap(selectedImage));
						StateListDrawable stateListDrawable = (StateListDrawable)imageView.getDrawable();
						imageView.setImageDrawable(CommonUtils.createStateDrawable(
								selectedImage, 
								selectedImage, 
								selectedImage, 
								focusedImage));
						// Padding the label by the image height places the text below the image in
						// the frame.
						textView.setPadding(0, height, 0, 0);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
						params.width = width;
						params.height = height;
						imageView.setLayoutParams(params);
						textView.setText(menuItem.getTitle());
						imageView.setOnClickListener(
								new ShowResultDialogListener(this, i, menuItem));
						toolbarGroup.addView(view);
					}
				}
				// These listeners are attached whenever subService exists, even if no buttons were
				// built.
				scrollView.setOnTouchListener(new TouchStopListener(this));
				gallery.setCallback(new StateChangeListener(this));
				gallery.setOnItemClickListener(new GalleryItemClickListener(this));
				gallery.setOnItemSelectedListener(new GalleryItemSelectionListener(this));
				scrollView.post(new ToolbarLayoutRunnable(this));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public MapController getMapController() {
		return mapController;
	}

	protected void openResultPage() {		
		Intent intent;
		PoiSearch request = PoiSearch.getInstance();
		// A first item whose "s" is empty, "G" or "T" opens the app's activity class 4. Anything
		// else opens class 5 with the "moreurl" and "search" extras set.
		JSONObject vboxA = request.getItem(0);
		String s = vboxA.optString("s");
		if (s.length() == 0 || s.equals("G") || s.equals("T")) {
			intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(4));
		} else {
			intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(5));
			intent.putExtra("moreurl", true);
			intent.putExtra("search", true);
        }
		if (intent != null)
    		startActivity(intent);
	}

	public void initService() {
		// The GL renderer is used only for ADVANCED_TYPE on SDK versions above 8. Otherwise the
		// plain display controller is used.
		searchService = (AppUtils.getInstance().getAuthType() == AuthType.ADVANCED_TYPE && AppUtils.getSdkVersion() > 8) ? 
				new ArGlRenderer(this, ((SPApp)getApplication()).getHelper()) : 
					new ArDisplayController(this, ((SPApp)getApplication()).getHelper());
		searchService.prepareWindow();
		searchService.forcePortrait();
	}

	public void applyAlternativeLayout() {
		// An empty config value falls back to the "srch_service" layout.
		String alternativeLayoutName = AppUtils.getInstance().getConfig().optString(
				"nearby_search_alternative_layout");
		searchService.initDisplay(
				0,
				AppUtils.getResourceId(this, "layout", (alternativeLayoutName.length() == 0) ? "srch_service"
						: alternativeLayoutName));
	}

	{
		// Runs before any constructor body and so before onCreate. It reads config flags, takes
		// the shared search and location helpers from singletons, and sets -1 on the ids and on
		// bearing to mark them unset.
		topDownLayout = !AppUtils.getInstance().getConfig().optBoolean(
				"search_browser_retain_top_down_layout");
		calculateAdapter = AppUtils.getInstance().getConfig().optBoolean(
				"nearby_search_calculate_adapter_data");
		topNodesEnabled = AppUtils.getInstance().getConfig().optBoolean(
				"nearby_search_top_nodes_enabled");
		poiRequester = new PoiSearchRequester(this);
		nearbyRequester = new NearbySearchRequester(this);
		focusedIconCache = new HashMap();
		plainIconCache = new HashMap();
		galleryIndex = -1;
		page = 1;
		resourceStrings = NearbySearch.searchKeys;
		dataHelper = NearbySearch.getInstance();
		spanCalculator = new SpanCalculator();
		pendingRequestCode = -1;
		bearing = -1F;
		gpsListenerId = -1;
		networkListenerId = -1;
		sensorHelper = AppUtils.locationProvider;
		networkHelper = AppUtils.locationService;
		listener = new SearchBackListener(this);
	}
}
