/*
 * Shows a web page in a WebView with back, forward, reload, stop and open-in-browser buttons, plus
 * alert dialogs for the favourite icon and for opening links. Intent extras steer it. With
 * "search" set, the page and POI details come from the first PoiSearch item for the category of
 * the selected NearbySearch entry, and the favourite icon is shown. Otherwise the URL and title
 * come straight from the extras. Each click listener is handed this activity, dialogs 0 to 3 are
 * built on demand in onCreateDialog, and location updates run only between onResume and onPause.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.search.SearchRequest;
import com.galvonex.lab.ar.util.CommonUtils;

import org.json.JSONObject;

public class SPPOIMoreInfoPane extends Activity {

	private static final String TAG = SPPOIMoreInfoPane.class.getSimpleName();

	LoadingViewHolder webToolbar;

	WebView webView;

	private TextView titleView;

	private LinearLayout bottomBar;
	
	String serviceId;

	String poiUrl;
	private String pageUrl;
	String pageHost;
	Uri pageUri;
	
	String address;
	
	ImageButton firstButton;
	ImageButton secondButton;
	private ImageButton thirdButton;
	private ImageButton fourthButton;
	private ImageButton fifthButton;
	
	private ImageView favIcon;
	
	int poiId;
	int latE6;
	int lngE6;
	String pageName;
	
	private final String htmlMimeType = "text/html";

	private SearchRequest poiList;
	private JSONObject poiInfo;

	boolean openInBrowser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppUtils.getResourceId(this, "layout", "poi_more"));

		titleView = (TextView) findViewById(AppUtils.getResourceId(this, "id", "more_title"));
		bottomBar = (LinearLayout) findViewById(AppUtils.getResourceId(this, "id", "poi_more_bottom"));

		firstButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "more_button_1"));
		secondButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "more_button_2"));
		thirdButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "more_button_3"));
		fourthButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "more_button_4"));
		fifthButton = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "more_button_5"));

		webView = (WebView) findViewById(AppUtils.getResourceId(this, "id", "more_webview"));

		favIcon = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "more_fav"));

		webToolbar = new LoadingViewHolder(this, (ViewGroup) webView.getRootView());

		final Bundle bundle = getIntent().getExtras();
		
		// Bundle.getBoolean yields false for a missing key, so every flag defaults to off.
		final boolean isMore = bundle.getBoolean("moreurl");
		final boolean isSearch = bundle.getBoolean("search");
		final boolean showFooter = bundle.getBoolean("toolbar");
		final boolean hasLocale = bundle.getBoolean("language");
		openInBrowser = bundle.getBoolean("linkout");

		// Equivalent to !isMore || showFooter: the bar is shown unless "moreurl" is set without
		// "toolbar", in which case its layout visibility is left as is.
		if (!isMore || (isMore && showFooter)) {
			bottomBar.setVisibility(View.VISIBLE);
		}

		if (isSearch) {
			final NearbySearch search = NearbySearch.getInstance();
			final JSONObject value = search.getItem(search.getSelectedIndex());
			// The selected item's "c" (0 if absent, per optInt) picks the PoiSearch whose first
			// item supplies every POI field below.
			poiId = value.optInt("c");
			poiList = PoiSearch.getInstance(poiId);
			poiInfo = poiList.getItem(0);
			final String serviceType = Preferences.getString(this, "pref_sub_serv_type");
			// TextUtils.equals accepts null; with type "db" the sub-service id is used with every
			// "_s" removed ("abc_s" becomes "abc"), and otherwise the main service id is used.
			if (TextUtils.equals(serviceType, "db")) {
				serviceId = Preferences.getString(this, "pref_sub_serv_id").replace("_s", "");
			} else {
				serviceId = Preferences.getString(this, "pref_main_serv_id");
			}
			final String distance = poiInfo.optString("d");
			// Coordinates become integer microdegrees by multiplying by 1e6 and truncating, so 1.5
			// gives 1500000; a missing key gives NaN from optDouble, which the int cast turns into
			// 0.
			latE6 = (int) (poiInfo.optDouble("la") * 1e6);
			lngE6 = (int) (poiInfo.optDouble("lo") * 1e6);
			poiUrl = poiInfo.optString("u");
			pageName = poiInfo.optString("u1");
			address = poiInfo.optString("address");

			// The detail URL passes through the app's transformUrl before loading; the title
			// reuses "u1", the same value as pageName.
			pageUrl = ((SPApp) getApplication()).transformUrl(poiInfo.optString("detail_url"));

			titleView.setText(poiInfo.optString("u1"));
			
			favIcon.setVisibility(View.VISIBLE);
		} else {
			pageUrl = bundle.getString("url");
			titleView.setText(bundle.getString("title"));
		}

		firstButton.setColorFilter(0xaa000000, PorterDuff.Mode.SRC_ATOP);
		secondButton.setColorFilter(0xaa000000, PorterDuff.Mode.SRC_ATOP);
		
		final WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		
		// The client is installed before loadUrl, so the first load goes through it too.
		webView.setWebViewClient(new PaneWebViewClient(this));
		// pageHost is taken from pageUrl before the language parameter is appended.
		pageHost = Uri.parse(pageUrl).getHost();
		boolean hasParams = pageUrl.contains("?");

		// With the "language" flag, lang=<system locale> is appended after "?" when the URL has no
		// query yet and after "&" otherwise, so .../detail becomes .../detail?lang=<locale> and
		// .../detail?id=7 becomes .../detail?id=7&lang=<locale>.
		webView.loadUrl(pageUrl + (hasLocale ? (hasParams ? "&" : "?") + "lang" + "=" + AppUtils.systemLocale : ""));

		firstButton.setOnClickListener(new WebBackClickListener(this));
		secondButton.setOnClickListener(new WebForwardClickListener(this));
		thirdButton.setOnClickListener(new ReloadWebViewClickListener(this));
		fourthButton.setOnClickListener(new StopLoadingClickListener(this));
		fifthButton.setOnClickListener(new OpenUrlClickListener(this));
		favIcon.setOnClickListener(new ShowDialogClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			// Ids 0 to 3 each build a cancelable alert with an OK button, 0 and 3 also with
			// Cancel, and each id shows its own message string; other ids give null.
			case 0: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(AppUtils.getResourceId(this, "string",
						"poi_fav_message")));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(android.R.string.ok), new ConfirmDialogClickListener(this));
				builder.setNegativeButton(getString(android.R.string.cancel), new IgnoreDialogClickListener(this));
				dialog = builder.create();
				break;
			}
			case 1: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(AppUtils.getResourceId(this, "string",
						"poi_fav_exist")));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(android.R.string.ok), new CloseDialogClickListener(this));
				dialog = builder.create();
				break;
			}
			case 2: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(AppUtils.getResourceId(this, "string",
						"poi_fav_success")));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(android.R.string.ok), new NoopMoreDialogListener(this));
				dialog = builder.create();
				break;
			}
			case 3: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(getString(AppUtils.getResourceId(this, "string",
						"web_link_open_browser")));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(android.R.string.ok), new OpenMoreUrlDialogListener(this));
				builder.setNegativeButton(getString(android.R.string.cancel), new CancelMoreDialogListener(this));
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
	protected void onPause() {
		super.onPause();
		AppUtils.stopLocation(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On a rapid click, the window's decor view is saved as an image before the menu is
		// prepared.
		if (((SPApp) getApplication()).isRapidClick()) {
			CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates are started here and stopped in onPause, so they run only while the
		// activity is in the foreground.
		AppUtils.startLocation(this);
	}
}
