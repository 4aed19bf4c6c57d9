/*
 * Shows the detail screen for the point of interest picked in the nearby search: a map with the
 * POI, its exits or numbered route stops, and a sliding panel of text, picture and comment tables.
 * onCreate reads the selected record from NearbySearch and the detail JSON from PoiSearch, fills
 * poiPoints, poiNames and the text fields, and then calls setupMapOverlays, which turns those
 * points into overlays and feeds each one to overlayPathBuilder for zoomToFitRoute. Context menus
 * chosen by shareMode offer contact, call, feedback and social share actions. navigateNode sends a
 * finished sign-in to reviews, comments or the chosen share provider through dispatchShare. GPS
 * and network fixes from appConfig reach currentCoordinate through syncLocation, with listeners
 * added in onResume and removed in onPause.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvonex.lab.ar.net.AppListener;
import com.galvonex.lab.ar.loader.ThumbnailLoader;
import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.galvonex.lab.ar.map.CircleLocationOverlay;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.map.KmlData;
import com.galvonex.lab.ar.map.KmlUtils;
import com.galvonex.lab.ar.map.MapAspectOverlay;
import com.galvonex.lab.ar.map.RoutePathOverlay;
import com.galvonex.lab.ar.map.SpanCalculator;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.DialFeedbackRequester;
import com.galvonex.lab.ar.search.DialFeedbackSearch;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.DirectionsRequester;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.social.FacebookProvider;
import com.galvonex.lab.ar.social.PlurkLoginHelper;
import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.galvonex.lab.ar.social.TwitterProvider;
import com.galvonex.lab.ar.social.YahooProvider;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.CompatReflection;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogListener so feedbackRequester can report a finished feedback request through
 * onDialogDone, and DualLocationCallback so GPS and network fixes both land in syncLocation.
 */
public class SPPOIBasicInfoPane extends SPSocialActivity implements DialogListener, DualLocationCallback {
	
	private static final String TAG = SPPOIBasicInfoPane.class.getSimpleName();
	
	/**
	 * Fixed item ids for the menus built in onCreateContextMenu; onContextItemSelected checks them
	 * first and matches the resource-based share menu ids only in its default branch.
	 */
	private static final int MENU_PERSON = 0;
	private static final int MENU_EMAIL = 1;
	private static final int MENU_POPUP_WEBSITE = 2;
	private static final int MENU_POPUP_TELEPHONE = 3;
	private static final int MENU_POPUP_POSITIVE_FEEDBACK = 4;
	private static final int MENU_POPUP_NEGATIVE_FEEDBACK = 5;
	
	protected ImageView poiButton1;
	ImageView zoomOutButton;
	/**
	 * Latest fix from appConfig; null until a provider reports one or getBestLocation returns one.
	 */
	private Location currentLocation;
	/**
	 * Device position on the map. setupMapOverlays sets it first, as a copy of searchCoordinate
	 * when no fix is known. syncLocation then updates it in place, so it must exist before any
	 * location callback arrives.
	 */
	GeoCoordinate currentCoordinate;
	GeoCoordinate searchCoordinate;
	GeoCoordinate originCoordinate;
	private PoiSearch poiDataSource;
	/**
	 * Taken from the selected record's "c" key. 2 lists a POI with exits, 4 or a non-empty
	 * editLocations takes the numbered-route layout, and 0, 1 and 3 pick single-point layouts in
	 * onCreate's switch.
	 */
	int poiType;
	private JSONArray exitInfoArray;
	JSONObject poiInfo;
	TextView titleView;
	private Button navigateButton;
	private Button editButton;
	private TextView topTextView;
	ListView poiListView;
	TextView moreTextView;
	LinearLayout infoLayout;
	private SimpleAdapter mrtListAdapter;
	ImageButton upButton;
	ImageButton downButton;
	MapView mapView;
	AlertDialog.Builder alertBuilder;
	/**
	 * Route stops shown as numbered pins; read from "loc", or gathered from edit_data's route
	 * arrays when "loc" is absent.
	 */
	private JSONArray editLocations;
	RoutePathOverlay pathOverlay;
	private MyLocationOverlay myLocationOverlay;
	RouteItemOverlay destinationOverlay;
	RouteItemOverlay routeOverlay;
	private ThumbnailLoader pictureLoader;
	LinearLayout panelLayout;
	LinearLayout contentLayout;
	ScrollView contentScroll;
	ImageView handleView;
	Drawable handleDownDrawable;
	Drawable handleUpDrawable;
	int panelMode;
	LinearLayout shortInfoLayout;
	TableLayout basicTable;
	TableLayout pictureTable;
	TableLayout commentTable;
	boolean expanded;
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText telEdit;
	private LinearLayout funcGroup;
	TextView shareButton;
	TextView pictureButton;
	TextView commentButton;
	LinearLayout zoomLayout;
	ImageView zoomInButton;
	protected ImageView poiButton2;
	volatile boolean stepPending;
	volatile int expandDistance;
	int infoSlideHeight;
	int infoPadding;
	KmlData poiOverlayManager;
	RouteItemOverlay locateOverlay;
	PoiItemOverlay mapExtraOverlay;
	private MapAspectOverlay mapAspectOverlay;
	PolylineOverlay routeLineOverlay;
	MapController mapController;
	LoadingViewHolder webPanel;
	private int oauthId;
	private String[] poiNames;
	/**
	 * Parallel to poiNames and filled by setRoutePoint: index 0 is the POI itself and, for poiType
	 * 2, indexes 1 to exitCount are its exits.
	 */
	private GeoPoint[] poiPoints;
	/**
	 * POI position in microdegrees, e.g. "la" 1.5 becomes 1500000; used for the map center and for
	 * the share links.
	 */
	int latitudeE6;
	int longitudeE6;
	private String sequence;
	private Drawable markerDrawable;
	WebView moreWebView;
	Button mapButton;
	Button webButton;
	boolean flagT;
	Uri pendingUri;
	protected ImageView poiButton3;
	protected ImageView poiButton4;
	protected ImageView poiButton5;
	protected String poiName;
	protected String poiId;
	protected String phoneNumber;
	protected String website;
	protected String address;
	protected String serviceType;
	protected String detailUrl;
	protected String area;
	protected String formattedPhone;
	protected String email;
	protected String statusInfo;
	/**
	 * Number of entries of poiPoints in use. onCreate first sets it to 10, then to 1 or to
	 * exitCount + 1 before setupMapOverlays loops over it.
	 */
	protected int pointCount;
	protected int exitCount;
	/**
	 * Chooses which context menu onCreateContextMenu builds (1, 5 or 6) and whether the share
	 * items start through InitialLoadTask.
	 */
	protected int shareMode;
	protected int panelHeight;
	protected int titleHeight;
	protected int infoHeight;
	protected int originArea;
	protected int distance;
	protected int collapsedHeight;
	/**
	 * Registration ids returned by appConfig in onResume; -1 before the first registration. They
	 * are kept so onPause removes the same listeners.
	 */
	private int fbListenerId = -1;
	private int plurkListenerId = -1;
	/**
	 * Shared location service; this activity resumes it and adds both listeners in onResume, and
	 * removes them and pauses it in onPause.
	 */
	private final LocationTracker appConfig = AppUtils.locationService;
	/**
	 * Collects every point placed on the map so zoomToFitRoute can take their bounding span and
	 * center; cleared in onCreate before any point is added.
	 */
	private SpanCalculator overlayPathBuilder = new SpanCalculator();
	boolean shouldShowDetail = true;
	/**
	 * Helpers built with the activity at construction; onCreateDialog asks the first three for
	 * dialogs in turn.
	 */
	private DialFeedbackRequester feedbackRequester = new DialFeedbackRequester(this);
	DirectionsRequester directionsRequester = new DirectionsRequester(this);
	SearchDialView pictureDownloader = new SearchDialView(this);
	private DialogListener shareListener = new PoiInfoCallback(this);
	final Handler mainHandler = new PoiHandler(this);
	final Runnable updateRunnable = new PanelResizeTask(this);
	Handler routeHandler = new RouteOverlayHandler(this);
	
	/**
	 * Apply share method according to the given handler.
	 * 
	 * @param whichService whichService
	 */
	private void dispatchShare(PlurkOAuthBase whichService) {
		// Compares by identity against the four provider fields, so a handler that is none of the
		// current instances shares nothing.
		if (whichService == facebookShare) {
			shareFacebook();
		} else if (whichService == plurkShare) {
			sharePlurk();
		} else if (whichService == twitterShare) {
			shareTwitter();
		} else if (whichService == yahooDiguShare) {
			shareYahooDigu();
		}
	}
	
	/**
	 * Ask for confirmation with the favorite message.
	 * 
	 * @param favoriteId Data Id
	 */
	final void showFavoriteDialog(String favoriteId) {
		// Built fresh on each call rather than reusing alertBuilder; OK passes favoriteId on to
		// FavoriteDialogListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(AppUtils.getResourceId(this, "string", "poi_fav_message")));
		builder.setPositiveButton(getString(android.R.string.ok), new FavoriteDialogListener(this, favoriteId));
		builder.setNegativeButton(getString(android.R.string.no), new CancelDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * Builds the feed attachment for facebookShare.publishFeed. Defaults come from the POI's name,
	 * address and formatted phone plus a static map image centered on the POI, and an optional
	 * posts.fb_post object replaces each field it supplies.
	 */
	private void shareFacebook() {
		Bundle params = new Bundle();
		// A missing website becomes an empty link instead of the text "null" in the attachment.
		String defaultLink = website == null ? "" : website;
		String defaultName = poiName;
		String defaultCaption = this.address;
		String defaultDescription = this.formattedPhone;
		// Converts the microdegree position back to degrees for the map URLs, e.g. 1500000 becomes
		// 1.5.
		GeoCoordinate poiCoordinate = GeoCoordinate.fromGeoPoint(new GeoPoint(this.latitudeE6, this.longitudeE6));
		// Thumbnail image: a 90x90 static map at zoom 14 with one red marker on the POI.
		String defaultImage = String.format("http://maps.google.com/maps/api/staticmap?center=%s,%s&size=90x90&zoom=14&markers=color:red|label:|%s,%s&language=zh-TW&sensor=false", poiCoordinate.latitude, poiCoordinate.longitude, poiCoordinate.latitude, poiCoordinate.longitude);
		String defaultHref = String.format("http://maps.google.com.tw/maps?ll=%s,%s", poiCoordinate.latitude, poiCoordinate.longitude);
		// The attachment JSON is assembled with String.format, so each value is inserted exactly
		// as it stands.
		String defaultMedia = String.format("{\"name\":\"%s\",\"href\":\"%s\",\"caption\":\"%s\",\"description\":\"%s\",\"media\":[{\"type\":\"image\",\"src\":\"%s\",\"href\":\"%s\"}]}", defaultName, defaultLink, defaultCaption, defaultDescription, defaultImage, defaultHref);
		String userPrompt = getString(AppUtils.getResourceId(this, "string", "social_message_prompt"));
		String userMessage = "";
		String userAction = "[{\"text\":\"Visit hiPage\",\"href\":\"http://portal.example\"}]";
		
		// Requires poiInfo; when posts or fb_post is missing, every default above is kept and the
		// user message stays empty.
		JSONObject socialPosts = poiInfo.optJSONObject("posts");
		if (socialPosts != null) {
			JSONObject facebookPost = socialPosts.optJSONObject("fb_post");
			if (facebookPost != null) {
				// The link override also feeds the action link below, so both point at the same
				// address.
				defaultLink = facebookPost.optString("link", defaultLink);
				String name = facebookPost.optString("name", defaultName);
				String caption = facebookPost.optString("title", defaultCaption);
				String description = facebookPost.optString("content", defaultDescription);
				userMessage = facebookPost.optString("msg", "");
				String imageSrc = facebookPost.optString("img_src");
				// An empty img_src falls back to the static map image, and an empty img_link falls
				// back to the map link.
				String image = imageSrc.length() == 0 ? defaultImage : imageSrc;
				String hrefLink = facebookPost.optString("img_link");
				if (hrefLink.length() == 0) hrefLink = defaultHref;
				defaultMedia = String.format("{\"name\":\"%s\",\"href\":\"%s\",\"caption\":\"%s\",\"description\":\"%s\",\"media\":[{\"type\":\"image\",\"src\":\"%s\",\"href\":\"%s\"}]}", name, defaultLink, caption, description, image, hrefLink);
				String linkTitle = facebookPost.optString("link_title");
				// Action label defaults to the fixed text when link_title is empty; its href is
				// the link chosen above.
				if (linkTitle.length() == 0) linkTitle = "Visit hiPage";
				userAction = String.format("[{\"text\":\"%s\",\"href\":\"%s\"}]", linkTitle, defaultLink);
			}
		}
		// These four keys are the ones publishFeed receives.
		params.putString("user_message_prompt", userPrompt);
		params.putString("message", userMessage);
		params.putString("attachment", defaultMedia);
		params.putString("action_links", userAction);
		facebookShare.publishFeed(params);
	}
	
	/**
	 * Text shared by sharePlurk, shareTwitter and shareYahooDigu. By default it is name, phone and
	 * address joined by ", ", e.g. name A, phone 1, address B gives "A, 1, B". If posts.sns_post
	 * exists, its title and link on two lines replace that text entirely, even when either is
	 * empty.
	 */
	private String buildShareText() {
		JSONObject socialPosts = poiInfo.optJSONObject("posts");
		String message = String.format("%s, %s, %s", poiName, formattedPhone, address);
		if (socialPosts != null) {
			JSONObject plurkPost = socialPosts.optJSONObject("sns_post");
			if (plurkPost != null) {
				String name = plurkPost.optString("title");
				String link = plurkPost.optString("link");
				message = String.format("%s\n%s", name, link);
			}
		}
		return message;
	}
	
	/**
	 * Same text as the other two text shares, passed under the "content" key to the share dialog.
	 */
	private void sharePlurk() {
		Bundle params = new Bundle();
		String content = buildShareText();
		params.putString("content", content);
		plurkShare.showShareDialog(params);
	}
	
	/**
	 * Passed under the "status" key to the status dialog.
	 */
	private void shareTwitter() {
		Bundle params = new Bundle();
		String content = buildShareText();
		params.putString("status", content);
		twitterShare.showStatusDialog(params);
	}
	
	/**
	 * Also uses "status", adds the type value 3, and goes through handleAction rather than a
	 * dialog call.
	 */
	private void shareYahooDigu() {
		Bundle params = new Bundle();
		String content = buildShareText();
		params.putString("status", content);
		params.putInt("type", 3);
		yahooDiguShare.handleAction(params);
	}
	
	/**
	 * Looks up the map and zoom views. With hasMapSupport set, the zoom buttons are hidden and no
	 * location overlay is made, so myLocationOverlay stays null; onPause and onResume use that
	 * null to skip the location-overlay work.
	 */
	private void initMapView() {
		mapView = (MapView) findViewById(AppUtils.getResourceId(this, "id", "poi_map"));
		mapController = mapView.getController();
		mapView.setEnabled(true);
		mapView.setClickable(true);
		zoomLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "zoom"));
		zoomInButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_in"));
		zoomOutButton = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "zoom_out"));
		if (hasMapSupport) {
			zoomInButton.setVisibility(View.GONE);
			zoomOutButton.setVisibility(View.GONE);
		} else {
			zoomInButton.setOnClickListener(new PoiZoomInListener(this));
			zoomOutButton.setOnClickListener(new PoiZoomOutListener(this));
			myLocationOverlay = new CircleLocationOverlay(this, mapView);
		}
	}
	
	/**
	 * Adds the "map_extra" items from the search JSON as their own overlay. Each item's snippet is
	 * its distance from the search point, " - ", then its address, and each point joins
	 * overlayPathBuilder for zoomToFitRoute.
	 */
	private void addMapExtras() {
		// Early return keeps a second call from adding the same items twice.
		if (mapExtraOverlay.size() > 0) return;
		
		JSONObject tempObject = poiDataSource.getParsedJson();
		JSONArray extraArray = tempObject.optJSONArray("map_extra");
		if (extraArray != null) {
			int numExtras = extraArray.length();
			for (int i = 0; i < numExtras; ++i) {
				JSONObject extra = extraArray.optJSONObject(i);
				if (extra == null) continue;
				
				// A missing lat or longt gives NaN from optDouble, and casting NaN to int yields
				// 0, so such an item lands at 0,0.
				int itemLatitudeE6 = (int) (extra.optDouble("lat") * 1E6);
				int itemLongitudeE6 = (int) (extra.optDouble("longt") * 1E6);
				String itemName = extra.optString("name");
				GeoPoint point = new GeoPoint(itemLatitudeE6, itemLongitudeE6);
				int distance = (int) CommonUtils.distanceBetween(searchCoordinate, GeoCoordinate.fromGeoPoint(point));
				String address = extra.optString("address");
				String parenJoined = String.format("%s - %s", CommonUtils.formatDistance(distance), address);
				OverlayItem overlay = new OverlayItem(point, itemName, parenJoined);
				overlayPathBuilder.add(point);
				
				String markerPath = extra.optString("img");
				if ((markerPath != null) && (markerPath.length() > 0)) {
					// Marker images are PNG files named by "img" under the app files directory;
					// when the file is absent the overlay's default marker is kept.
					markerPath = AppUtils.filesDirPath + File.separator + markerPath + ".png";
					if (FileUtils.fileExists(markerPath)) {
						Drawable temp = CommonUtils.loadBitmapDrawable(this, markerPath);
						overlay.setMarker(BubbleItemizedOverlay.bottomBounds(temp));
					}
				}
				mapExtraOverlay.addItem(overlay);
			}
			// Trigger mapExtraOverlay layout.
			mapExtraOverlay.populateItems();
			// Added only when map_extra exists, and only after populateItems has laid the items
			// out.
			mapView.getOverlays().add(mapExtraOverlay);
		}
	}
	
	/**
	 * Builds the map overlays from the state onCreate prepared, so poiPoints, poiNames,
	 * pointCount, distance and editLocations must already be set. The order of additions is the
	 * draw order: aspect marker, device location, extras, search point, then destination and route
	 * pins.
	 */
	private void setupMapOverlays() {
		NearbySearch helper = NearbySearch.getInstance();
		
		currentLocation = appConfig.getBestLocation();
		// With no known fix the device marker starts on the search point.
		if (currentLocation == null) {
			currentCoordinate = searchCoordinate.copy();
		} else {
			currentCoordinate = new GeoCoordinate(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
		
		// All overlays are built only when hasMapSupport is off; otherwise only currentCoordinate
		// is set.
		if (!hasMapSupport) {
			mapController.setCenter(new GeoPoint(latitudeE6, longitudeE6));
			List<Overlay> mapOverlays = mapView.getOverlays();
			Resources r = getResources();
			int resId = AppUtils.getResourceId(this, "drawable", "map_aspect");
			Drawable temp = r.getDrawable(resId);
			Drawable locationMarker = BubbleItemizedOverlay.centerBounds(temp);
			locationMarker.setDither(false);
			mapAspectOverlay = new MapAspectOverlay(this, mapView, currentCoordinate.toGeoPoint(), locationMarker);
			mapOverlays.add(mapAspectOverlay);
			mapOverlays.add(myLocationOverlay);
			Drawable extraMarker = r.getDrawable(AppUtils.getResourceId(this, "drawable", "map_extra"));
			if (extraMarker != null) {
				mapExtraOverlay = new PoiItemOverlay(extraMarker, this, mapView);
				addMapExtras();
			}
			locateOverlay = new RouteItemOverlay(r.getDrawable(AppUtils.getResourceId(this, "drawable", "locate")), this, mapView);
			String title = this.getString(AppUtils.getResourceId(this, "string", "search_location_title"));
			// The search-point pin title gets a suffix: the stored search location's label when
			// there is one, else a position label when the locate type is 1.
			if (helper.hasSearchLocation()) {
				title += String.format("(%s)", helper.getLocationLabel());
			} else if (helper.getLocateType() == 1) {
				title += String.format("(%s)", this.getString(AppUtils.getResourceId(this, "string", "pref_tabspec_position")));
			}
			locateOverlay.setItem(new OverlayItem(this.searchCoordinate.toGeoPoint(), title, ""));
			mapOverlays.add(locateOverlay);
			
			Drawable markerBg = r.getDrawable(AppUtils.getResourceId(this, "drawable", "poi_mrtmap"));
			// The destination pin uses the POI's own marker when onCreate loaded one, else the
			// default pin.
			Drawable markerBg2 = markerDrawable != null ? markerDrawable : r.getDrawable(AppUtils.getResourceId(this, "drawable", "map_pin_default"));
			destinationOverlay = new RouteItemOverlay(markerBg2, this, mapView);
			destinationOverlay.openDetailPanel();
			String label = this.getString(AppUtils.getResourceId(this, "string", "distance_far_from_search"));
			// poiType 2: point 0 is the destination and points 1 to pointCount - 1 become route
			// pins, each with its own distance. With 3 exits pointCount is 4 and the exits sit at
			// 1 to 3.
			if (poiType == 2) {
				OverlayItem overlay = new OverlayItem(poiPoints[0], poiNames[0], String.format("%s %s", label, CommonUtils.formatDistance(distance)));
				overlayPathBuilder.add(poiPoints[0]);
				destinationOverlay.setItem(overlay);
				mapOverlays.add(destinationOverlay);
				
				routeOverlay = new RouteItemOverlay(markerBg, this, mapView);
				routeOverlay.openDetailPanel();
				for (int i = 1; i < pointCount; ++i) {
					int exitDistance = (int) CommonUtils.distanceBetween(searchCoordinate, GeoCoordinate.fromGeoPoint(poiPoints[i]));
					overlay = new OverlayItem(poiPoints[i], poiNames[i], String.format("%s %s", label, CommonUtils.formatDistance(exitDistance)));
					overlayPathBuilder.add(poiPoints[i]);
					routeOverlay.addItem(overlay);
				}
				// Trigger routeOverlay layout.
				routeOverlay.populateItems();
				mapOverlays.add(routeOverlay);
				
				// Tapping the destination at start opens its bubble without user action.
				destinationOverlay.onTap(poiPoints[0], mapView);
			} else if (poiType != 4 && (editLocations == null || editLocations.length() <= 0)) {
				OverlayItem overlay = new OverlayItem(poiPoints[0], poiNames[0], String.format("%s %s", label, CommonUtils.formatDistance(distance)));
				overlayPathBuilder.add(poiPoints[0]);
				destinationOverlay.setItem(overlay);
				mapOverlays.add(destinationOverlay);
				destinationOverlay.onTap(poiPoints[0], mapView);
				if (routeOverlay != null) {
					mapOverlays.add(routeOverlay);
				}
			} else {
				// poiType 4 or edit locations: routeOverlay already holds the numbered pins built
				// in onCreate, and no destination pin is drawn.
				if (routeOverlay != null) {
					mapOverlays.add(routeOverlay);
				}
			}
		}
	}
	
	/**
	 * Fits the map to all collected points, then zooms out one level at a time until the
	 * search-to-POI distance spans at most half the map width in pixels. Example: a 480 px wide
	 * map gives tolerance 240; if the distance measures 300 px at level 15, level 14 is set, the
	 * next check gives about 150 px, and setting level to 0 ends the loop. The loop also stops
	 * once level is decremented to 0.
	 */
	final void zoomToFitRoute() {
		if (hasMapSupport) return;
		
		final int tolerance = (mapView.getWidth()) / 2;
		int distance = (int) CommonUtils.distanceBetween(searchCoordinate, GeoCoordinate.fromGeoPoint(poiPoints[0]));
		// Locate type 0 adds the device position to the span so the user's location stays in view.
		if (NearbySearch.getInstance().getLocateType() == 0) {
			overlayPathBuilder.add(currentCoordinate.toGeoPoint());
		}
		// The Point x holds latitude and y holds longitude in microdegrees, as the GeoPoint built
		// from center shows.
		Point topLeft = overlayPathBuilder.getNorthEast();
		Point bottomRight = overlayPathBuilder.getSouthWest();
		Point center = overlayPathBuilder.getCenter();
		final int latSpan = Math.abs(topLeft.x - bottomRight.x);
		final int lngSpan = Math.abs(topLeft.y - bottomRight.y);
		mapController.zoomToSpan(latSpan, lngSpan);
		int level = mapView.getZoomLevel();
		// Zoom out until the POI distance fits into half of the map width.
		do {
			int currentZoom = (int) mapView.getProjection().metersToEquatorPixels(distance);
			if (currentZoom > tolerance) {
				mapController.setZoom(--level);
			} else {
				level = 0;
			}
		} while (level > 0);
		mapController.animateTo(new GeoPoint(center.x, center.y));
		// At the highest zoom the zoom-in button is dimmed and disabled so it cannot push past the
		// maximum.
		if (mapView.getZoomLevel() == mapView.getMaxZoomLevel()) {
			Drawable temp = zoomInButton.getDrawable();
			temp.setAlpha(0xaf);
			zoomInButton.setImageDrawable(temp);
			zoomInButton.setEnabled(false);
		}
	}
	
	/**
	 * OK continues through RouteDialogListener; the dialog is built fresh on each call.
	 */
	final void showRouteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(AppUtils.getResourceId(this, "string", "poi_route")));
		builder.setPositiveButton(getString(android.R.string.ok), new RouteDialogListener(this));
		builder.setNegativeButton(getString(android.R.string.no), new DismissDialogListener(this));
		builder.create().show();
	}
	
	/**
	 * The confirmation shows unless the preference is off; it defaults to on. With it off, the
	 * search opens straight away.
	 */
	final void showSearchAlert() {
		if (Preferences.getBoolean(this, "pref_search_result_alert", true)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(AppUtils.getResourceId(this, "string", "poi_google")));
			builder.setPositiveButton(getString(android.R.string.ok), new ActionDialogListener(this));
			builder.setNegativeButton(getString(android.R.string.no), new NeutralClickListener(this));
			builder.create().show();
		} else {
			openGoogleSearch();
		}
	}
	
	/**
	 * Opens app activity class 5 on a mobile search for the POI name plus its area. For example,
	 * name "A B" and area "C" give the query "A+B+C"; an empty area leaves a trailing "+".
	 */
	final void openGoogleSearch() {
		Intent intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(5));
		intent.putExtra("moreurl", false);
		intent.putExtra("search", false);
		intent.putExtra("title", poiName);
		String query = poiName + " " + area;
		try {
			// UTF-8 is a charset every Java runtime must support, so the encoded query is always
			// the one used.
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) { }
		intent.putExtra("url", String.format("http://www.google.com/m/?q=%s", query));
		startActivity(intent);
	}
	
	/**
	 * Copies the fix into currentCoordinate in place, so currentLocation and currentCoordinate
	 * must both be set. Moves the aspect marker only when map mode created it.
	 */
	private void syncLocation() {
		currentCoordinate.latitude = currentLocation.getLatitude();
		currentCoordinate.longitude = currentLocation.getLongitude();
		
		if (mapAspectOverlay != null) {
			mapAspectOverlay.setLocation(currentCoordinate.toGeoPoint());
		}
	}
	
	/**
	 * Builds a driving directions URL from start to end through KmlUtils and starts the request,
	 * with results reported to shareListener.
	 */
	protected void openStaticMapUrl(double latitude, double longitude, double endLatitude, double endLongitude) {
		String url = KmlUtils.buildDirectionsUrl(latitude, longitude, endLatitude, endLongitude);
		directionsRequester.setListener(shareListener);
		directionsRequester.setUrlAndSearch(url);
	}

	/**
	 * Hooks that receive the value list before openReviews and openComments start their activity;
	 * empty here.
	 */
	protected void onPreShare(ArrayList<String> valueList) { }
	
	protected void onPostShare(ArrayList<String> valueList) { }
	
	/**
	 * Called by feedbackRequester once feedback succeeds. Clears the title that MENU_PERSON may
	 * have left on the shared alertBuilder before showing the success message.
	 */
	@Override
	public boolean onDialogDone() {
		alertBuilder.setTitle(null);
		alertBuilder.setMessage(getString(AppUtils.getResourceId(this, "string", "poi_error_success")));
		alertBuilder.show();
		return true;
	}
	
	/**
	 * Handles the fixed ids from onCreateContextMenu first, then the share menu ids from
	 * resources; anything unmatched goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem menuButton) {
		int itemId = menuButton.getItemId();
		switch (itemId) {
			// Inserts a starred contact named after the POI through the legacy Contacts provider.
			// Then it adds a phone row when formattedPhone is non-null, and two contact_methods
			// rows, for email and address, told apart by their kind value. The confirmation
			// appears only when the person row was created.
			case MENU_PERSON: {
				ContentValues values = new ContentValues();
				values.put("name", this.poiName);
				values.put("starred", 1);
				Uri personUri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
				if (personUri != null) {
					Uri phoneUri = null;
					if (formattedPhone != null) {
						values.clear();
						phoneUri = Uri.withAppendedPath(personUri, "phones");
						values.put("number", formattedPhone);
						values.put("type", 2);
						if (getContentResolver().insert(phoneUri, values) == null) { }
					}
					
					values.clear();
					phoneUri = Uri.withAppendedPath(personUri, "contact_methods");
					values.put("kind", 1);
					values.put("type", 1);
					values.put("data", email);
					if (getContentResolver().insert(phoneUri, values) == null) { }
					
					values.clear();
					phoneUri = Uri.withAppendedPath(personUri, "contact_methods");
					values.put("kind", 2);
					values.put("type", 1);
					values.put("data", address);
					if (getContentResolver().insert(phoneUri, values) == null) { }
					
					// Sets a title on the shared alertBuilder; it stays there until onDialogDone
					// clears it.
					alertBuilder.setTitle(getString(AppUtils.getResourceId(this, "string", "poi_person_message")));
					alertBuilder.show();
				}
				return true;
			}
			case MENU_EMAIL: {
				String tos = "test@mail.example";
				// The preset recipient is kept when poiInfo has no "email" key; the menu item is
				// only offered when an email exists.
				try {
					tos = this.poiInfo.getString("email");
				} catch (JSONException e) { }
				Intent sndIntent = new Intent(Intent.ACTION_SEND);
				sndIntent.setType("plain/text");
				sndIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { tos });
				sndIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sndIntent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(sndIntent, "MySendMail"));
				return true;
			}
			// website was scheme-normalized in onCreate, and this item is only offered when it is
			// non-empty.
			case MENU_POPUP_WEBSITE: {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
				startActivity(intent);
				return true;
			}
			case MENU_POPUP_TELEPHONE: {
				// ACTION_CALL dials immediately rather than opening the dialer, which needs the
				// call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
				return true;
			}
			case MENU_POPUP_POSITIVE_FEEDBACK:
				recordEvaluation();
				return true;
			case MENU_POPUP_NEGATIVE_FEEDBACK:
				recordNegative();
				return true;
			default:
				// Share ids come from a menu resource, so they cannot be switch cases and are
				// compared here.
				if (itemId == AppUtils.getResourceId(this, "id", "menu_share_type_intent")) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, poiName);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, formattedPhone + address);
					startActivity(Intent.createChooser(sharingIntent, getString(AppUtils.getResourceId(this, "string", "poi_share_chooser"))));
					return true;
				}
				// Each social item creates its provider on first use. With shareMode 6 the share
				// starts by posting InitialLoadTask, with a provider tag and 5204, to the share
				// button's queue; otherwise the superclass handles it.
				if (itemId == AppUtils.getResourceId(this, "id", "menu_share_facebook")) {
					if (facebookShare == null) {
						facebookShare = new FacebookProvider(this);
						// Listening starts at creation, matching the start and stop calls in
						// onResume and onPause.
						facebookShare.startListening();
					}
					if (shareMode == 6) {
						shareButton.post(new InitialLoadTask(this, "FB", 5204));
						return true;
					}
					return super.onContextItemSelected(menuButton);
				}
				if (itemId == AppUtils.getResourceId(this, "id", "menu_share_plurk")) {
					if (plurkShare == null) {
						plurkShare = new PlurkLoginHelper(this);
					}
					if (shareMode == 6) {
						shareButton.post(new InitialLoadTask(this, "PK", 5204));
						return true;
					}
					return super.onContextItemSelected(menuButton);
				}
				if (itemId == AppUtils.getResourceId(this, "id", "menu_share_twitter")) {
					if (twitterShare == null) {
						twitterShare = new TwitterProvider(this);
					}
					if (shareMode == 6) {
						shareButton.post(new InitialLoadTask(this, "TT", 5204));
						return true;
					}
					return super.onContextItemSelected(menuButton);
				}
				if (itemId == AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu")) {
					if (yahooDiguShare == null) {
						yahooDiguShare = new YahooProvider(this);
					}
					if (shareMode == 6) {
						shareButton.post(new InitialLoadTask(this, "YD", 5204));
						return true;
					}
					return super.onContextItemSelected(menuButton);
				}
				return super.onContextItemSelected(menuButton);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// shareMode decides the menu each time it opens: 1 builds contact actions, 5 builds the
		// two feedback choices, 6 inflates the share menu, and any other value falls to the
		// superclass.
		switch (shareMode) {
			case 1:
				menu.setHeaderTitle(getString(AppUtils.getResourceId(this, "string", "poi_menu_title")));
				menu.add(0, MENU_PERSON, 0, getString(AppUtils.getResourceId(this, "string", "poi_person")));
				// Email, website and call items appear only when that data is present.
				String mail = poiInfo.optString("email");
				if (mail != null && mail.length() > 0) {
					menu.add(0, MENU_EMAIL, 0, getString(AppUtils.getResourceId(this, "string", "poi_email")));
				}
				if (website != null && website.length() > 0) {
					menu.add(0, MENU_POPUP_WEBSITE, 0, getString(AppUtils.getResourceId(this, "string", "poi_url")));
				}
				// Calls are assumed possible when the telephony feature name cannot be looked up;
				// otherwise the package manager decides.
				boolean systemHasCall = true;
				String telephony = CompatReflection.getTelephonyFeatureName(getPackageManager());
				if (telephony != null) {
					systemHasCall = CompatReflection.hasSystemFeature(getPackageManager(), telephony);
				}
				if (phoneNumber != null && phoneNumber.length() > 0 && systemHasCall) {
					menu.add(0, MENU_POPUP_TELEPHONE, 0, getString(AppUtils.getResourceId(this, "string", "poi_tel")) + phoneNumber);
				}
				break;
			case 5:
				menu.setHeaderTitle(this.getString(AppUtils.getResourceId(this, "string", "poi_error_title")));
				menu.add(0, MENU_POPUP_POSITIVE_FEEDBACK, 0, getString(AppUtils.getResourceId(this, "string", "poi_error_noexist")));
				menu.add(0, MENU_POPUP_NEGATIVE_FEEDBACK, 0, getString(AppUtils.getResourceId(this, "string", "poi_error_err")));
				break;
			case 6:
				menu.setHeaderTitle(getString(AppUtils.getResourceId(this, "string", "poi_share_type")));
				getMenuInflater().inflate(AppUtils.getResourceId(this, "menu", "share_menus"), menu);
				break;
			default:
				super.onCreateContextMenu(menu, v, menuInfo);
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The helpers are asked in turn and the first non-null dialog wins. Only feedbackRequester asks
		// the activity for its dialogs, so the ids do not overlap.
		Dialog resultDialog = feedbackRequester.createDialog(id);
		if (resultDialog == null) {
			resultDialog = directionsRequester.createDialog(id);
		}
		if (resultDialog == null) {
			resultDialog = pictureDownloader.createDialog(id);
		}
		if (resultDialog == null) {
			resultDialog = buildDialog(id, null);
		}
		// Only id 3, the open-in-browser confirmation, is built here; any other id left unclaimed
		// returns null.
		if (resultDialog == null) {
			switch (id) {
				case 3:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(getString(AppUtils.getResourceId(this, "string", "web_link_open_browser")));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(android.R.string.ok), new OpenUrlDialogListener(this));
					builder.setNegativeButton(getString(android.R.string.cancel), new OpenUrlCancelListener(this));
					resultDialog = builder.create();
					break;
			}
		}
		return resultDialog;
	}
	
	/**
	 * Builds the whole screen from the selected search record. Views and the map are wired first,
	 * then the record and its detail JSON fill the fields and poiPoints, setupMapOverlays draws
	 * them, and the panel tables, pictures, comments and button listeners follow. Returns early
	 * via finish when no record can be found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on and the soft keyboard hidden while the detail is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(AppUtils.getResourceId(this, "layout", "poi_basic"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		oauthId = Preferences.getInt(this, "pref_oauth_id");
		
		// Configures the shared DialFeedbackSearch with service URL, settings version and signer
		// before feedbackRequester can send anything.
		DialFeedbackSearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getServiceList());
		DialFeedbackSearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getSettingsVersion());
		DialFeedbackSearch.getInstance().setSigner((AppListener) getApplication());
		feedbackRequester.setListener(this);
		// Only feedbackRequester uses the activity's dialog ids 1000/1001; the other two show and
		// prepare their own dialogs.
		directionsRequester.setManagedByActivity(true);
		pictureDownloader.setManagedByActivity(true);
		
		// Setup views.
		titleView = (TextView) findViewById(AppUtils.getResourceId(this, "id", "poi_title"));
		navigateButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "poi_navi_btn"));
		editButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "poi_edit_btn"));
		topTextView = (EditText) findViewById(AppUtils.getResourceId(this, "id", "poi_top_text"));
		poiListView = (ListView) findViewById(AppUtils.getResourceId(this, "id", "poi_list"));
		moreTextView = (EditText) findViewById(AppUtils.getResourceId(this, "id", "poi_more_text"));
		infoLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_info"));
		poiButton1 = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_button_1"));
		poiButton2 = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_button_2"));
		poiButton3 = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_button_3"));
		poiButton4 = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_button_4"));
		poiButton5 = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_button_5"));
		upButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "poi_up"));
		downButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "poi_down"));
		panelLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_panel"));
		contentLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_content"));
		contentScroll = (ScrollView) findViewById(AppUtils.getResourceId(this, "id", "poi_scroll"));
		handleView = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "poi_handle"));
		Resources r = this.getResources();
		handleDownDrawable = r.getDrawable(AppUtils.getResourceId(this, "drawable", "drawer_handle_down"));
		handleUpDrawable = r.getDrawable(AppUtils.getResourceId(this, "drawable", "drawer_handle_up"));
		shortInfoLayout = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_short"));
		basicTable = (TableLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_basic"));
		pictureTable = (TableLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_picture"));
		commentTable = (TableLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_comment"));
		nameEdit = (EditText) shortInfoLayout.findViewById(AppUtils.getResourceId(this, "id", "poi_name"));
		addressEdit = (EditText) shortInfoLayout.findViewById(AppUtils.getResourceId(this, "id", "poi_addr"));
		telEdit = (EditText) shortInfoLayout.findViewById(AppUtils.getResourceId(this, "id", "poi_tel"));
		funcGroup = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_func_group"));
		shareButton = (TextView) findViewById(AppUtils.getResourceId(this, "id", "poi_func_share"));
		pictureButton = (TextView) findViewById(AppUtils.getResourceId(this, "id", "poi_func_picture"));
		commentButton = (TextView) findViewById(AppUtils.getResourceId(this, "id", "poi_func_comment"));
		moreWebView = (WebView) findViewById(AppUtils.getResourceId(this, "id", "more_webview"));
		mapButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "poi_map_btn"));
		webButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "poi_web_btn"));
		
		// Must run before the map code below, which uses mapView, mapController and the zoom
		// views.
		initMapView();
		WebSettings webSettings = moreWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		moreWebView.setWebViewClient(new PoiWebViewClient(this));
		
		// With hasMapSupport set, the function group, the rows holding buttons 4 and 5 (their
		// grandparents) and the panel handle are hidden.
		if (hasMapSupport) {
			funcGroup.setVisibility(View.GONE);
			((View) poiButton4.getParent().getParent()).setVisibility(View.GONE);
			((View) poiButton5.getParent().getParent()).setVisibility(View.GONE);
			handleView.setVisibility(View.GONE);
		}
		
		// An app config flag can hide the row of button 5 on its own.
		if (AppUtils.getInstance().getConfig().optBoolean("poi_post_feedback_disabled")) {
			((View) poiButton5.getParent().getParent()).setVisibility(View.GONE);
		}
		
		// Provisional values; pointCount is reset in the branches below before setupMapOverlays
		// reads it.
		exitCount = 0;
		pointCount = 10;
		String header = getString(AppUtils.getResourceId(this, "string", "poi_top_title"));
		// The menu shown for these three views depends on shareMode at the moment it opens.
		registerForContextMenu(this.poiButton1);
		registerForContextMenu(this.poiButton5);
		registerForContextMenu(this.shareButton);
		
		NearbySearch dataSource = NearbySearch.getInstance();
		// The selected record comes from NearbySearch. If it is gone, for example after the
		// process was recreated, the state is restored and read again; if it is still missing the
		// activity finishes and nothing below runs.
		JSONObject oneRecord = dataSource.getItem(dataSource.getSelectedIndex());
		if (oneRecord == null) {
			dataSource.setContext(this);
			dataSource.restoreState();
			oneRecord = dataSource.getItem(dataSource.getSelectedIndex());
			if (oneRecord == null) {
				finish();
				return;
			}
		}
		
		// The record's "c" picks the PoiSearch instance; its state is restored when no parsed JSON
		// is loaded. Item 0 must exist, since poiInfo is used without a null check.
		poiType = oneRecord.optInt("c");
		poiDataSource = PoiSearch.getInstance(poiType);
		if (poiDataSource.getParsedJson() == null) {
			poiDataSource.setContext(this);
			poiDataSource.restoreState();
		}
		poiInfo = poiDataSource.getItem(0);
		searchCoordinate = dataSource.getLocation();
		
		// The marker name comes from poiInfo "marker", else the record's "lm"; the image is loaded
		// only if that PNG exists, and anchored at its bottom.
		String markerPath = poiInfo.optString("marker");
		if (markerPath.length() == 0) markerPath = oneRecord.optString("lm");
		if (markerPath.length() > 0) {
			markerPath = AppUtils.filesDirPath + File.separator + markerPath + ".png";
			if (FileUtils.fileExists(markerPath)) {
				markerDrawable = CommonUtils.loadBitmapDrawable(this, markerPath);
				markerDrawable = BubbleItemizedOverlay.bottomBounds(markerDrawable);
			}
		}
		
		String subServId = Preferences.getString(this, "pref_sub_serv_type");
		if (subServId != null && subServId.equals("db")) {
			// With sub service type "db", the sub service id minus every "_s" is used, e.g. "x_s"
			// becomes "x"; otherwise the main service id.
			serviceType = Preferences.getString(this, "pref_sub_serv_id").replace("_s", "");
		} else {
			serviceType = Preferences.getString(this, "pref_main_serv_id");
		}
		
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setPositiveButton(getString(android.R.string.ok), new NeutralDialogListener(this));
		
		// URLs pass through the app's transformUrl before use.
		this.website = ((SPApp) getApplication()).transformUrl(poiInfo.optString("url"));
		this.phoneNumber = poiInfo.optString("tel");
		this.originArea = poiInfo.optInt("origarea");
		this.sequence = poiInfo.optString("seq");
		this.detailUrl = ((SPApp) getApplication()).transformUrl(poiInfo.optString("detail_url"));
		this.poiId = poiInfo.optString("u");
		// formattedPhone starts as the raw "tel"; for poiType 0 and 1 it is reformatted with
		// originArea below.
		this.formattedPhone = poiInfo.optString("tel");
		
		// The record's distance is used in pin snippets and in the address line.
		distance = oneRecord.optInt("d");
		this.address = poiInfo.optString("address");
		area = this.poiInfo.optString("area");
		latitudeE6 = (int) (poiInfo.optDouble("la") * 1E6);
		longitudeE6 = (int) (poiInfo.optDouble("lo") * 1E6);
		editLocations = poiInfo.optJSONArray("loc");
		this.email = poiInfo.optString("email");
		expanded = poiInfo.optString("expand").equals("Y");
		poiName = poiInfo.optString("u1");
		flagT = poiInfo.optString("s").equals("T");
		// Cleared before any point is added, so the span reflects only this POI's points.
		overlayPathBuilder.clear();
		if (website != null && website.length() > 0) {
			website = (website.toLowerCase().startsWith("http://") || website.toLowerCase().startsWith("https://") ? "" : "http://") + website;
		}
		String label = getString(AppUtils.getResourceId(this, "string", "distance_far_from_search"));
		
		// Without a "loc" array, stops are gathered from route1, route2 and route3 of edit_data in
		// that order, skipping null entries. editLocations is never null after this, so a POI with
		// neither source ends with an empty array and takes the ordinary branch.
		if (editLocations == null) {
			editLocations = new JSONArray();
			JSONObject tempObject = poiInfo.optJSONObject("edit_data");
			if (tempObject != null) {
				String[] routeKeys = {"route1", "route2", "route3"};
				for (String routeKey : routeKeys) {
					JSONArray tempArray = tempObject.optJSONArray(routeKey);
					if (tempArray == null) continue;
					int arrayLen = tempArray.length();
					if (tempArray.length() > 0) {
						for (int i = 0; i < arrayLen; ++i) {
							JSONObject routePoint = tempArray.optJSONObject(i);
							if (routePoint != null) {
								editLocations.put(routePoint);
							}
						}
					}
				}
			}
		}
		String value;
		// Route layout for poiType 4 or any edit location; onDataReady runs before anything is
		// built.
		if (poiType == 4 || (editLocations != null && editLocations.length() > 0)) {
			onDataReady();
			List<Overlay> mapOverlays = mapView.getOverlays();
			// "pts" holds "lat,lng" pairs separated by ";", e.g. "1.5,2.0;1.6,2.1" gives points
			// (1500000, 2000000) and (1600000, 2100000). Each value must parse as a double, since
			// Double.parseDouble throws otherwise.
			String fullLine = this.poiInfo.optString("pts");
			String buttonTitle = this.poiInfo.optString("edit_title", getString(AppUtils.getResourceId(this, "string", "poi_edit_info")));
			if (fullLine.length() > 0) {
				String[] segmentArray = fullLine.split(";");
				int lenSeg = segmentArray.length;
				// The blue line is drawn only when there are at least two points.
				if (lenSeg > 1) {
					ArrayList<GeoPoint> pointList = new ArrayList<GeoPoint>();
					for (int i = 0; i < lenSeg; ++i) {
						String[] absLatiLongi = segmentArray[i].split(",");
						int tempLatitudeE6 = (int) (Double.parseDouble(absLatiLongi[0]) * 1E6);
						int tempLongitudeE6 = (int) (Double.parseDouble(absLatiLongi[1]) * 1E6);
						pointList.add(new GeoPoint(tempLatitudeE6, tempLongitudeE6));
					}
					mapOverlays.add(new PolylineOverlay(pointList, mapView, Color.BLUE));
				}
			}
			if (buttonTitle != null) {
				editButton.setText(buttonTitle);
			}
			navigateButton.setVisibility(View.GONE);
			// The edit button appears only when the edit form column holds a value.
			if (this.poiInfo.optString(PoiSearch.EDIT_FORM_COLUMN).length() > 0) {
				editButton.setVisibility(View.VISIBLE);
			}
			
			// One point only, the POI itself, at index 0.
			pointCount = 1;
			poiPoints = new GeoPoint[pointCount];
			poiNames = new String[pointCount];
			setRoutePoint(latitudeE6, longitudeE6, this.poiName, 0);
			titleView.setText(poiName);
			
			value = formattedPhone.length() != 0 ? formattedPhone + "\n" : "";
			value += address;
			topTextView.setText(value);
			upButton.setVisibility(View.GONE);
			int numPois = editLocations.length();
			Resources res = getResources();
			// Numbered pins: for each location the pin drawable is drawn into a new bitmap and the
			// running count is painted at its middle. Null entries are skipped without using a
			// number, so the numbers run 1 to n.
			Drawable temp = res.getDrawable(AppUtils.getResourceId(this, "drawable", "map_num_pin_g"));
			int hotspotWidth = temp.getIntrinsicWidth();
			int hotspotHeight = temp.getIntrinsicHeight();
			// Integer halves of the drawable size, e.g. 45 px wide gives 22.0; the text is
			// centered on x and sits with its baseline at the middle height.
			float midWidth = hotspotWidth / 2, midHeight = hotspotHeight / 2;
			temp.setBounds(0, 0, hotspotWidth, hotspotHeight);
			Paint markerPaint = new Paint();
			markerPaint.setAntiAlias(true);
			markerPaint.setStrokeWidth(4);
			markerPaint.setTextAlign(Paint.Align.CENTER);
			markerPaint.setTypeface(Typeface.DEFAULT_BOLD);
			markerPaint.setFakeBoldText(true);
			markerPaint.setTextSize(CommonUtils.dpToPx(14.0F));
			markerPaint.setColor(res.getColor(AppUtils.getResourceId(this, "color", "white")));
			routeOverlay = new RouteItemOverlay(temp, this, mapView);
			routeOverlay.openDetailPanel();
			int numberShown = 0;
			for (int i = 0; i < numPois; ++i) {
				JSONObject tempObject = editLocations.optJSONObject(i);
				if (tempObject != null) {
					int tempLatitudeE6 = (int) (tempObject.optDouble("la") * 1E6);
					int tempLongitudeE6 = (int) (tempObject.optDouble("lo") * 1E6);
					String itemName = tempObject.optString("name");
					GeoPoint point = new GeoPoint(tempLatitudeE6, tempLongitudeE6);
					int dist = (int) CommonUtils.distanceBetween(searchCoordinate, GeoCoordinate.fromGeoPoint(point));
					String itemValue = tempObject.optString(PoiSearch.VALUE_COLUMN);
					// Snippet uses getMarkerFormat with the label, the distance from the search
					// point and the entry's value column.
					OverlayItem overlay = new OverlayItem(point, itemName, String.format(getMarkerFormat(), label, CommonUtils.formatDistance(dist), itemValue));
					overlayPathBuilder.add(point);
					Bitmap bitmap = Bitmap.createBitmap(hotspotWidth, hotspotHeight, Bitmap.Config.ARGB_8888);
					// The bitmap is marked with the default density before drawing.
					CompatReflection.setBitmapDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
					Canvas canvas = new Canvas(bitmap);
					temp.setBounds(0, 0, hotspotWidth , hotspotHeight);
					temp.draw(canvas);
					++numberShown;
					canvas.drawText(String.valueOf(numberShown), midWidth , midHeight, markerPaint);
					overlay.setMarker(BubbleItemizedOverlay.bottomBounds(new BitmapDrawable(bitmap)));
					routeOverlay.addItem(overlay);
				}
			}
			routeOverlay.populateItems(); // Trigger layout.
			BubbleItemizedOverlay.bottomBounds(temp);
			// The edit button opens the detail link with buttonTitle as its title.
			editButton.setOnClickListener(new DetailLinkClickListener(this, buttonTitle));
		} else {
			// Ordinary branch: poiType 2 sizes the arrays for the station plus one slot per exit,
			// so "exitInfo" must be present; other types use a single slot.
			if (poiType == 2) {
				exitInfoArray = poiInfo.optJSONArray("exitInfo");
				exitCount = exitInfoArray.length();
				poiPoints = new GeoPoint[exitCount + 1];
				poiNames = new String[exitCount + 1];
			} else {
				pointCount = 1;
				poiPoints = new GeoPoint[pointCount];
				poiNames = new String[pointCount];
			}
			// The switch below builds the phone line of the top text from this empty start.
			value = "";
		}
		// A "bi" key with any value other than "Y" hides the function group; with no "bi" key it
		// stays visible.
		if (poiInfo.has("bi") && !poiInfo.optString("bi").equals("Y")) {
			funcGroup.setVisibility(View.GONE);
		}
		
		switch (poiType) {
			case 0:
			// Types 0 and 1 show the generic header as title. Any "u2" text is appended directly
			// to the name, the phone is formatted by area, and statusInfo gathers email, service
			// time and intro joined with <br>.
			case 1: {
				String exName = poiInfo.optString("u2");
				String name = this.poiName;
				statusInfo = "";
				if (!exName.equals("")) name += exName;

				titleView.setText(header);
				if (!formattedPhone.equals("")) {
					formattedPhone = CommonUtils.formatPhone(originArea, formattedPhone);
					value = formattedPhone + "\n";
				}
				String temp = email;
				if (temp.length() > 0) {
					statusInfo = getString(AppUtils.getResourceId(this, "string", "poi_more_email")) + temp + "<br>";
				}
				temp = poiInfo.optString("serviceTime");
				if (temp.length() > 0) {
					statusInfo += getString(AppUtils.getResourceId(this, "string", "poi_more_time")) + temp + "<br>";
				}
				temp = poiInfo.optString("introducecomment");
				if (temp.length() > 0) {
					statusInfo += getString(AppUtils.getResourceId(this, "string", "poi_more_items")) + temp;
				}
				// Point 0 and poiName both take the combined name, so the pin and later shares
				// match.
				setRoutePoint(latitudeE6, longitudeE6, name, 0);
				poiName = name;
				topTextView.setText(value + address);
				upButton.setVisibility(View.GONE);
				break;
			}
			// Type 2 shows the station as a list header, with one row and one route point per
			// exit; exit i goes to poiPoints index i + 1.
			case 2: {
				List<Map<String, String>> exitList = new ArrayList<Map<String, String>>();
				setRoutePoint(latitudeE6, longitudeE6, poiName, 0);
				titleView.setText(poiName);
				LinearLayout listHeader = (LinearLayout) View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_mrt_list_header"), null);
				TextView headerText = (TextView) listHeader.findViewById(AppUtils.getResourceId(this, "id", "poi_mrt_header_name"));
				TextView subText = (TextView) listHeader.findViewById(AppUtils.getResourceId(this, "id", "poi_mrt_header_address"));
				headerText.setText(poiName);
				subText.setText(address);
				poiListView.addHeaderView(listHeader);
				for (int i = 0; i < exitCount; i++) {
					JSONObject exitObj = exitInfoArray.optJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					int tempLatitudeE6 = (int) (exitObj.optDouble("exitLat") * 1E6);
					int tempLongitudeE6 = (int) (exitObj.optDouble("exitLongt") * 1E6);
					String title = exitObj.optString("exitName");
					String desc = exitObj.optString("exitContent");
					// A colon character is appended to each exit name for the list row.
					item.put("name", title + "：");
					item.put("desc", desc);
					exitList.add(item);
					setRoutePoint(tempLatitudeE6, tempLongitudeE6, title, i + 1);
				}
				// Set here, before setupMapOverlays reads it to build the exit pins.
				this.pointCount = exitCount + 1;
				upButton.setVisibility(View.VISIBLE);
				poiListView.setVisibility(View.VISIBLE);
				mrtListAdapter = new SimpleAdapter(this, exitList, 
							AppUtils.getResourceId(this, "layout", "poi_mrt_list_item"),
							new String[] {"name", "desc"},
							new int[] {AppUtils.getResourceId(this, "id", "poi_mrt_item_name"), AppUtils.getResourceId(this, "id", "poi_mrt_item_desc")});
				poiListView.setAdapter(mrtListAdapter);
				break;
			}
			case 3: {
				setRoutePoint(latitudeE6, longitudeE6, this.poiName, 0);
				titleView.setText(poiName);
				String text = (!formattedPhone.equals("") ? formattedPhone + "\n" : "") + address;
				topTextView.setText(text);
				upButton.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
		// Runs only after every branch above has filled poiPoints, poiNames and pointCount.
		setupMapOverlays();
		nameEdit.setVisibility(View.GONE);
		// With no phone the phone field shows the POI name instead.
		if (formattedPhone.length() == 0) {
			telEdit.setText(poiName);
		} else {
			telEdit.setText(CommonUtils.formatPhone(originArea, formattedPhone));
		}
		// Address line is the formatted distance, " - ", then the address. Without an address,
		// route POIs show the name in its place and others show the distance alone.
		if (address.length() == 0) {
			if (poiType == 4 || (editLocations != null && editLocations.length() > 0)) {
				addressEdit.setText(CommonUtils.formatDistance(distance) + " - " + poiName);
			} else {
				addressEdit.setText(CommonUtils.formatDistance(distance));
			}
		} else {
			addressEdit.setText(CommonUtils.formatDistance(distance) + " - " + address);
		}
		
		View linkTable, valueHeader, valueEdit;
		TableRow rawRow, linkRow, valueRow;
		// Each section in basicTable gets a 2 dp divider first only when the table already has
		// rows, so the first section has no leading line.
		if (website != null && website.length() > 0) {
			if (basicTable.getChildCount() > 0) {
				View line = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
				basicTable.addView(line);
				ViewGroup.LayoutParams params = line.getLayoutParams();
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = CommonUtils.dpToPx(2.0F);
				line.setLayoutParams(params);
			}
			linkTable = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
			((TextView) linkTable).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_url")));
			rawRow = new TableRow(this);
			rawRow.addView(linkTable);
			basicTable.addView(rawRow);
			valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
			// The website is shown as an HTML link, and LinkMovementMethod makes it tappable.
			String s = "<a href=\"" + website + "\">" + website + "</a>";
			((EditText) valueEdit).setText(Html.fromHtml(s));
			((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
			linkRow = new TableRow(this);
			linkRow.addView(valueEdit);
			basicTable.addView(linkRow);
		}
		
		// When "desc_total" has entries, each becomes a title row and a content row, and the fixed
		// fields below are skipped entirely.
		JSONArray customSegments = poiInfo.optJSONArray("desc_total");
		if (customSegments != null && customSegments.length() > 0) {
			int segmentLen = customSegments.length();
			for (int i = 0; i < segmentLen; ++i) {
				JSONObject dynamicInfo = customSegments.optJSONObject(i);
				if (oneRecord != null) {
					if (basicTable.getChildCount() > 0) {
						View line = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
						basicTable.addView(line);
						ViewGroup.LayoutParams params = line.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = CommonUtils.dpToPx(2.0F);
						line.setLayoutParams(params);
					}
					linkTable = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
					((TextView) linkTable).setText(dynamicInfo.optString("title"));
					rawRow = new TableRow(this);
					rawRow.addView(linkTable);
					basicTable.addView(rawRow);
					valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
					// Every "%" is doubled and then String.format with no arguments turns "%%"
					// back into "%", so content such as "50% off" reaches fromHtml as "50% off".
					String content = dynamicInfo.optString("content").replace("%", "%%");
					((EditText) valueEdit).setText(Html.fromHtml(String.format(content)).toString());
					((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
					linkRow = new TableRow(this);
					linkRow.addView(valueEdit);
					basicTable.addView(linkRow);
				}
			}
		} else {
			// Only poiType 1 adds the intro, product and business-hours rows.
			if (poiType == 1) {
				value = poiInfo.optString("introducecomment");
				if (value != null && value.length() > 0) {
					if (basicTable.getChildCount() > 0) {
						valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
						basicTable.addView(valueHeader);
						ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = CommonUtils.dpToPx(2.0F);
						valueHeader.setLayoutParams(params);
					}
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
					((TextView) valueHeader).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_service")));
					valueRow = new TableRow(this);
					valueRow.addView(valueHeader);
					basicTable.addView(valueRow);
					valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
					((EditText) valueEdit).setText(value);
					((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
					valueRow = new TableRow(this);
					valueRow.addView(valueEdit);
					basicTable.addView(valueRow);
				}
				value = poiInfo.optString("productcomment");
				if (value != null && value.length() > 0) {
					if (basicTable.getChildCount() > 0) {
						valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
						basicTable.addView(valueHeader);
						ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = CommonUtils.dpToPx(2.0F);
						valueHeader.setLayoutParams(params);
					}
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
					((TextView) valueHeader).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_product")));
					valueRow = new TableRow(this);
					valueRow.addView(valueHeader);
					basicTable.addView(valueRow);
					valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
					((EditText) valueEdit).setText(value);
					((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
					valueRow = new TableRow(this);
					valueRow.addView(valueEdit);
					basicTable.addView(valueRow);
				}
				value = poiInfo.optString("serviceTime");
				if (value != null && value.length() > 0) {
					if (basicTable.getChildCount() > 0) {
						valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
						basicTable.addView(valueHeader);
						ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = CommonUtils.dpToPx(2.0F);
						valueHeader.setLayoutParams(params);
					}
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
					((TextView) valueHeader).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_bizhour")));
					valueRow = new TableRow(this);
					valueRow.addView(valueHeader);
					basicTable.addView(valueRow);
					valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
					((EditText) valueEdit).setText(value);
					((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
					valueRow = new TableRow(this);
					valueRow.addView(valueEdit);
					basicTable.addView(valueRow);
				}
			}
			// The description row's title comes from "desc_title"; when "modifydate" is present
			// the last-update date is added in parentheses.
			value = poiInfo.optString("desc_content");
			if (value != null && value.length() > 0) {
				if (basicTable.getChildCount() > 0) {
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
					basicTable.addView(valueHeader);
					ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					params.height = CommonUtils.dpToPx(2.0F);
					valueHeader.setLayoutParams(params);
				}
				valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
				((TextView) valueHeader).setText(poiInfo.optString("desc_title") + getString(AppUtils.getResourceId(this, "string", "single_colon")));
				valueRow = new TableRow(this);
				valueRow.addView(valueHeader);
				basicTable.addView(valueRow);
				valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
				if (poiInfo.optString("modifydate").length() == 0) {
					((EditText) valueEdit).setText(value);
				} else {
					((EditText) valueEdit).setText(String.format("%s\n(%s %s)", value, getString(AppUtils.getResourceId(this, "string", "last_update")), poiInfo.optString("modifydate")));
				}
				((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
				valueRow = new TableRow(this);
				valueRow.addView(valueEdit);
				basicTable.addView(valueRow);
			}
			value = poiInfo.optString("description");
			if (value != null && value.length() > 0) {
				if (basicTable.getChildCount() > 0) {
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
					basicTable.addView(valueHeader);
					ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					params.height = CommonUtils.dpToPx(2.0F);
					valueHeader.setLayoutParams(params);
				}
				valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
				((TextView) valueHeader).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_description")));
				valueRow = new TableRow(this);
				valueRow.addView(valueHeader);
				basicTable.addView(valueRow);
				valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
				((EditText) valueEdit).setText(value);
				((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
				valueRow = new TableRow(this);
				valueRow.addView(valueEdit);
				basicTable.addView(valueRow);
			}
			value = poiInfo.optString("trafficinfo");
			if (value != null && value.length() > 0) {
				if (basicTable.getChildCount() > 0) {
					valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
					basicTable.addView(valueHeader);
					ViewGroup.LayoutParams params = valueHeader.getLayoutParams();
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					params.height = CommonUtils.dpToPx(2.0F);
					valueHeader.setLayoutParams(params);
				}
				valueHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
				((TextView) valueHeader).setText(getString(AppUtils.getResourceId(this, "string", "poi_table_head_traffic")));
				valueRow = new TableRow(this);
				valueRow.addView(valueHeader);
				basicTable.addView(valueRow);
				valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_edit"), null);
				((EditText) valueEdit).setText(value);
				((EditText) valueEdit).setMovementMethod(LinkMovementMethod.getInstance());
				valueRow = new TableRow(this);
				valueRow.addView(valueEdit);
				basicTable.addView(valueRow);
			}
		}

		View pictureHeader, pictureDivider, commentHeader, commentDivider;
		TableRow pictureRow;
		// The picture section appears only for a positive "pic_num"; its header shows that count
		// and is followed by a divider and the horizontal scroller.
		int number = poiInfo.optInt("pic_num");
		if (number > 0) {
			String title = getString(AppUtils.getResourceId(this, "string", "poi_table_head_picture"));
			pictureHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
			((TextView) pictureHeader).setText(String.format(title, number));
			pictureRow = new TableRow(this);
			pictureRow.addView(pictureHeader);
			pictureTable.addView(pictureRow);
			if (pictureTable.getChildCount() > 0) {
				pictureDivider = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
				pictureTable.addView(pictureDivider);
				ViewGroup.LayoutParams params = pictureDivider.getLayoutParams();
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = CommonUtils.dpToPx(2.0F);
				pictureDivider.setLayoutParams(params);
			}
			View pictureScroll = View.inflate(this, AppUtils.getResourceId(this, "layout", "picture_scroller"), null);
			pictureRow = new TableRow(this);
			pictureRow.addView(pictureScroll);
			pictureTable.addView(pictureRow);
			LinearLayout contentView = (LinearLayout) pictureScroll.findViewById(AppUtils.getResourceId(this, "id", "pic_content_group"));
			JSONArray thumbInfo = poiInfo.optJSONArray("pic_info");
			String thumbUrl = null;
			// With hasMapSupport set, thumbnails come from the app's assets folder; otherwise from
			// the "pics_url" prefix.
			if (hasMapSupport) {
				thumbUrl = "file:///android_asset/" + getString(AppUtils.getResourceId(this, "string", "pictures_root_folder")) + File.separator + 
							  	getString(AppUtils.getResourceId(this, "string", "pictures_thumbs_folder")) + File.separator;
			} else {
				thumbUrl = poiInfo.optString("pics_url");
			}
			String realUrl = poiInfo.optString("pic_url");
			// One placeholder image per picture is added now. The ThumbnailLoader replaces them
			// through ThumbnailLoadCallback as each thumbnail arrives.
			if (thumbInfo != null && thumbInfo.length() > 0 && thumbUrl != null) {
				String[] urls = new String[number];
				for (int i = 0; i < number; ++i) {
					// Thumbnail URL is the prefix plus the entry's "id"; urls has one slot for
					// each of the pic_num pictures.
					urls[i] = thumbUrl + thumbInfo.optJSONObject(i).optString("id");
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.alert_dark_frame);
					View imageItem = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_picture_item"), null);
					ImageView image = (ImageView) imageItem.findViewById(AppUtils.getResourceId(this, "id", "pic_item_img"));
					// Delete icons are hidden since these pictures are view-only.
					imageItem.findViewById(AppUtils.getResourceId(this, "id", "pic_delete_img")).setVisibility(View.GONE);
					image.setImageBitmap(bitmap);
					contentView.addView(imageItem);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageItem.getLayoutParams();
					params.width = CommonUtils.dpToPx(100.0F);
					params.height = CommonUtils.dpToPx(100.0F);
					params.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
					imageItem.setLayoutParams(params);
					// Each tap knows its index and the full-size URL base, so the listener can
					// open that picture.
					imageItem.setOnClickListener(new DiyImageClickListener(this, thumbInfo, i, realUrl));
				}
				pictureLoader = new ThumbnailLoader(this);
				pictureLoader.setCallback(new ThumbnailLoadCallback(this, contentView));
				pictureLoader.execute(urls);
			}
		}
		// Comments follow the same pattern: a counted header, a divider, then a name and time row
		// plus a text row for each non-null entry.
		number = poiInfo.optInt("comment_num");
		if (number > 0) {
			String title = getString(AppUtils.getResourceId(this, "string", "poi_table_head_comment"));
			commentHeader = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_table_head"), null);
			((TextView) commentHeader).setText(String.format(title, number));
			valueRow = new TableRow(this);
			valueRow.addView(commentHeader);
			commentTable.addView(valueRow);
			if (commentTable.getChildCount() > 0) {
				commentDivider = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
				commentTable.addView(commentDivider);
				ViewGroup.LayoutParams params = commentDivider.getLayoutParams();
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = CommonUtils.dpToPx(2.0F);
				commentDivider.setLayoutParams(params);
			}
			JSONArray comments = this.poiInfo.optJSONArray("comment_info");
			if (comments != null) {
				int comNum = comments.length();
				String anonymousTitle = getString(AppUtils.getResourceId(this, "string", "poi_comment_anonym"));
				for (int i = 0; i < comNum; ++i) {
					JSONObject tempobj = comments.optJSONObject(i);
					if (tempobj != null) {
						String tempstrNickname = tempobj.optString("nn");
						String tempstrTime = tempobj.optString("t");
						String tempstrReview = tempobj.optString("rv");
						View headerView = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_comment_head"), null);
						TextView leftTopicView = (TextView) headerView.findViewById(AppUtils.getResourceId(this, "id", "frame_left_text"));
						TextView rightTimeView = (TextView) headerView.findViewById(AppUtils.getResourceId(this, "id", "frame_right_text"));
						// An empty nickname shows the anonymous label.
						if (tempstrNickname == null || tempstrNickname.length() == 0) {
							tempstrNickname = anonymousTitle;
						}
						leftTopicView.setText(tempstrNickname);
						rightTimeView.setText(tempstrTime);
						TableRow headerRow = new TableRow(this);
						headerRow.addView(headerView);
						commentTable.addView(headerRow);
						valueEdit = View.inflate(this, AppUtils.getResourceId(this, "layout", "poi_comment_edit"), null);
						((EditText) valueEdit).setText(tempstrReview);
						valueRow = new TableRow(this);
						valueRow.addView(valueEdit);
						commentTable.addView(valueRow);
					}
				}
			}
		}
		
		// A table with no rows hides its container, so empty sections take no space.
		int basicCount = basicTable.getChildCount();
		int pictureCount = pictureTable.getChildCount();
		int commentCount = commentTable.getChildCount();
		if (basicCount == 0) ((View) basicTable.getParent()).setVisibility(View.GONE);
		if (pictureCount == 0) ((View) pictureTable.getParent()).setVisibility(View.GONE);
		if (commentCount == 0) ((View) commentTable.getParent()).setVisibility(View.GONE);
		
		// The handle is hidden when all three tables are empty and hasMapSupport is off; otherwise
		// a tap on it toggles the panel.
		if (basicCount == 0 && pictureCount == 0 && commentCount == 0 && !hasMapSupport) {
			handleView.setVisibility(View.GONE);
		} else {
			handleView.setOnClickListener(new PanelToggleClickListener(this));
		}

		// Wraps the web view's parent so a loading state can be shown over it.
		webPanel = new LoadingViewHolder(this, (ViewGroup) moreWebView.getParent());
		// Posted to the view's queue, so the panel layout runs after onCreate returns and the
		// views are attached.
		infoLayout.post(new PanelLayoutTask(this));
	
		commentButton.setOnClickListener(new CommentClickListener(this));
		shareButton.setOnClickListener(new ContextMenuClickListener(this));
		pictureButton.setOnClickListener(new PictureUploadListener(this));
		poiListView.setOnItemClickListener(new TabItemClickListener(this));
		upButton.setOnClickListener(new SlideUpListener(this));
		downButton.setOnClickListener(new SlideDownListener(this));
		poiButton1.setOnClickListener(new ShareMenuClickListener(this));
		// Without the index preference and without a "favorite_id", the favorite button is tinted
		// and made unclickable instead of getting a listener.
		if (!Preferences.isEnabled(this, "pref_main_has_index") && 
				poiInfo.optString("favorite_id").length() <= 0) {
			StateListDrawable drawables = (StateListDrawable) poiButton2.getDrawable();
			poiButton2.setImageDrawable(new BitmapDrawable(
					CommonUtils.tintToBitmap(drawables.getCurrent(), -1442840576)));
			poiButton2.setClickable(false);
		} else {
			poiButton2.setOnClickListener(new FavoriteClickListener(this));
		}
		
		poiButton4.setOnClickListener(new ShowSearchAlertClickListener(this));
		poiButton3.setOnClickListener(new ShowRouteDialogClickListener(this));
		poiButton5.setOnClickListener(new MoreMenuClickListener(this));
		mapButton.setOnClickListener(new ShowWebClickListener(this));
		webButton.setOnClickListener(new HideWebClickListener(this));
		
		// The navigate button is shown only when the app is offline-only; otherwise it is hidden.
		if (AppUtils.isOfflineOnly()) {
			navigateButton.setOnClickListener(new OpenActivityClickListener(this));
		} else {
			navigateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the feed listener and location work started in onResume, in reverse.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (facebookShare != null) {
			facebookShare.stopListening();
		}
		// mapAspectOverlay is created in map mode together with myLocationOverlay, so the one
		// check covers both.
		if (myLocationOverlay != null) {
			mapAspectOverlay.stopListening();
			myLocationOverlay.disableMyLocation();
		}
		// Removes exactly the registrations made in onResume, using the stored ids.
		appConfig.removeGpsListener(fbListenerId);
		appConfig.removeNetworkListener(plurkListenerId);
		appConfig.pause();
	}

	/**
	 * feedbackRequester refreshes any of its dialogs before the superclass updates the rest.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		feedbackRequester.prepareDialog(id, dialog);
		super.updateDialog(id, dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In rapid-click mode opening the menu saves the current window as an image.
		if (((SPApp) getApplication()).isRapidClick()) {
			CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Resumes appConfig before adding listeners and stores their ids for onPause.
		super.onResume();
		if (facebookShare != null) {
			facebookShare.startListening();
		}
		appConfig.resume();
		fbListenerId = appConfig.addGpsListener(this);
		plurkListenerId = appConfig.addNetworkListener(this);
		// In map mode the device overlays restart and pending taps are replayed, reopening bubbles
		// tapped while the activity was paused.
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			mapAspectOverlay.startListening();
			mapAspectOverlay.setLocation(myLocationOverlay.getMyLocation());
			if (destinationOverlay.hasPendingTap()) {
				destinationOverlay.onTap(destinationOverlay.getTappedIndex());
				destinationOverlay.clearPendingTap();
			}
			// routeOverlay is checked only for poiType 2, since other layouts may leave it null.
			if (poiType == 2 && routeOverlay.hasPendingTap()) {
				routeOverlay.onTap(routeOverlay.getTappedIndex());
				routeOverlay.clearPendingTap();
			}
			if (locateOverlay.hasPendingTap()) {
				locateOverlay.onTap(locateOverlay.getTappedIndex());
				locateOverlay.clearPendingTap();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pictureLoader != null) {
			// The callback is cleared before cancelling, so a late result cannot touch views after
			// the activity stops.
			pictureLoader.setCallback(null);
			pictureLoader.cancel(true);
		}
	}

	/**
	 * position must be inside the arrays sized in onCreate: 0 for the POI and 1 to exitCount for
	 * exits.
	 */
	public void setRoutePoint(int latitudeE6, int longitudeE6, String title, int position) {
		poiPoints[position] = new GeoPoint(latitudeE6, longitudeE6);
		poiNames[position] = title;
	}
	
	/**
	 * Runs after the share flow. Without sign-in, when a share type is set or an OAuth id exists,
	 * control returns to the share button; otherwise the menu source picks reviews, comments or a
	 * share through the provider for the current OAuth id.
	 */
	@Override
	protected void navigateNode(boolean signedIn) {
		int failMessage = 0;
		oauthId = getCurrentOAuthId();
		// A share type or a positive OAuth id means the user must pick or log in first. Unless
		// this runs after sign-in, control goes back to the share button.
		boolean needLogin = isSet(getShareType()) || oauthId > 0;
		if (!signedIn && needLogin) {
			handleClick(shareButton);
		} else {
			PlurkOAuthBase whichShare = getShareHandler(oauthId);
			int currId = getMenuSource();
			// Menu source 5203 opens reviews and 5205 opens comments; every other source goes to
			// the share provider.
			if (currId == 5203) {
				openReviews();
			} else if (currId == 5205) {
				openComments();
			} else {
				int successMessage;
				switch (currId) {
					// Only source 5201 gets success and failure messages; other sources pass 0 for
					// both.
					case 5201:
						successMessage = AppUtils.getResourceId(this, "string", "poi_fav_success");
						failMessage = AppUtils.getResourceId(this, "string", "social_auth_fail");
						break;
					default:
						successMessage = 0;
						break;
				}
				whichShare.setLoginCallback(new SocialPostCallback(this, whichShare, successMessage, failMessage));
				dispatchShare(whichShare);
			}
		}
	}

	/**
	 * Network and GPS fixes are treated alike: the newest one replaces currentLocation.
	 */
	@Override
	public void onNetworkLocation(Location location) {
		currentLocation = location;
		syncLocation();
	}

	@Override
	public void onLocation(Location location) {
		currentLocation = location;
		syncLocation();
	}
	
	/**
	 * Format for route pin snippets: label, distance, then the entry value, e.g. "far 1 km - X"
	 * for label "far", distance "1 km" and value "X". Public so a subclass can change it.
	 */
	public String getMarkerFormat() {
		return "%s %s - %s";
	}
	
	/**
	 * Opens app activity class 2 with the type, the editor count and values ["reviews", origin
	 * area, sequence]; onPreShare may change the list first.
	 */
	protected void openReviews() {
		ArrayList<String> values = new ArrayList<String>();
		values.add("reviews");
		values.add(String.valueOf(originArea));
		values.add(sequence);
		onPreShare(values);
		Intent intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(2));
		intent.putExtra("c", poiType);
		intent.putExtra("nodepath", SPCustomPane.pendingEditorCount);
		intent.putStringArrayListExtra("nodevalues", values);
		startActivity(intent);
	}
	
	/**
	 * Same as openReviews but with the picker count and the onPostShare hook.
	 */
	protected void openComments() {
		ArrayList<String> values = new ArrayList<String>();
		values.add("reviews");
		values.add(String.valueOf(originArea));
		values.add(sequence);
		onPostShare(values);
		Intent intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(2));
		intent.putExtra("c", poiType);
		intent.putExtra("nodepath", SPCustomPane.pendingPickerCount);
		intent.putStringArrayListExtra("nodevalues", values);
		startActivity(intent);
	}
	
	/**
	 * Sends feedback for this POI's origin area and sequence; recordNegative differs only in its
	 * second argument.
	 */
	protected void recordEvaluation() {
		feedbackRequester.setFeedbackAndSearch(originArea, this.sequence, "E", "A");
	}
	
	protected void recordNegative() {
		feedbackRequester.setFeedbackAndSearch(originArea, this.sequence, "N", "A");
	}
	
	/**
	 * Hook called at the start of the route layout in onCreate; empty here.
	 */
	public void onDataReady() { }
}
