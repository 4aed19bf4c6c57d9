/*
 * Runs the main screen, which has a service gallery with a sub-service list (or, when the config
 * has a stick-position array, a field of positioned stick images with hidden mascots), a keyword
 * pane inflated from a stub, and a bottom line showing location. onCreate wires the views, points
 * each search singleton at its base URL, encoded params and signer, and shows startup dialogs.
 * onResume registers GPS and network listeners on the shared LocationTracker and onPause removes
 * them. Every location callback feeds onMenuAction with the location-button id, which either
 * prints coordinates or starts an address lookup whose result returns through onDialogDone to
 * animate the bottom text. Dialogs are built by searchManager, then geoHelper, then the local
 * switch, then buildDialog.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.AddressSearch;
import com.galvonex.lab.ar.search.AddressSearchRequester;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.KeywordDialog;
import com.galvonex.lab.ar.search.KeywordSearch;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.search.TransactionSearch;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPMainPane extends SPSocialActivity implements DialogListener, DualLocationCallback {
    /**
     * Inflated once from the keyword_stub ViewStub in onCreate and kept invisible until something
     * shows it.
     */
    public View keywordPane;
    /** The sub-service panel, hidden while the keyword pane is shown. */
    public View contentPane;
    AutoCompleteTextView keywordInput;
    Button keywordSubmit;
    protected ListView keywordList;
    protected ImageView keywordBtn,configBtn,aboutBtn,locationBtn;
    /**
     * The same tracker instance as AppUtils.locationService, captured when the activity is
     * constructed; onResume adds listeners to it and onPause removes them.
     */
    protected final LocationTracker locationTracker = AppUtils.locationService;
    protected Location location;
    /**
     * Id returned by addGpsListener in onResume and handed back to removeGpsListener in onPause;
     * -1 until the first resume.
     */
    private int gpsListenerId = -1;
    private int networkListenerId = -1;
    /**
     * Maps a gallery position to the ImageListAdapter built for it. onDestroy sets it to null, and
     * loadSubList then returns at once.
     */
    protected Map subAdapterCache = new HashMap();
    protected float iconScaleX = 1.0F;
    protected float iconScaleY = 1.0F;
    protected TextView bottomText;
    TranslateAnimation bottomTextHideAnim;

    protected ImageButton upArrow;
    protected ImageButton downArrow;
    protected SPCoverFlowView subGallery;
    protected TextView serviceTitle;
    /**
     * Released in onDestroy through CommonUtils.clearCallbacks.
     */
    protected Map viewCache = new HashMap();
    protected String serviceId;
    /**
     * Read only in the stick layout, where its length sets how many sticks are inflated.
     */
    protected String[] stickImageNames;
    /**
     * A null value after onCreate reads the config selects the gallery layout. Any array selects
     * the stick layout.
     */
    private JSONArray stickPositions;


    private Point screenSize;
    private static final String TAG = SPMainPane.class.getSimpleName();
    /**
     * Its bitmaps are recycled in onDestroy.
     */
    protected Map imageCache = new HashMap();
    private AddressSearchRequester geoHelper = new AddressSearchRequester(this);
    private TextView newAppText;
    private TextView newServiceText;
    String[] subServiceNames;
    private int[] subItemIds;
    KeywordDialog menuHelper = new KeywordDialog(this);
    /**
     * Locate type seen by the previous onDialogDone. Starting at -1 makes the first call always
     * count as a change.
     */
    private int lastLocationMode = -1;
    int savedIndex;
    private LocationTracker refresher;

    /**
     * Dismisses any open drop-down before posting DropDownShowRunnable. The runnable therefore
     * runs after the adapter swap has been handled on the UI thread.
     */
    private void setKeywordAdapter(ArrayAdapter hintAdapter) {
        keywordInput.setAdapter(hintAdapter);
        keywordInput.dismissDropDown();
        keywordInput.post(new DropDownShowRunnable(this));
    }

    /**
     * Needs at least two entries because the last one is skipped. For example, three entries read
     * indices 0 and 1. An entry without "keyname" is dropped silently. If no keyword survives, the
     * existing adapter is left in place.
     */
    void loadKeywordHints(JSONArray hints) {
        if (hints != null && hints.length() > 1) {
            List hintKeys = new ArrayList();
            // the last entry of the hint array is not a keyword
            for (int i = 0, n = hints.length() - 1; i < n; i++) try {
                JSONObject item = hints.getJSONObject(i);
                String keyword = item.getString("keyname");
                hintKeys.add(keyword);
            } catch (JSONException e) {
                // ignore error
            }
            if (!hintKeys.isEmpty()) {
                ArrayAdapter hintAdapter = new ArrayAdapter(this, AppUtils.getResourceId(this, "layout", "keyword_hint_list_item"), hintKeys);
                setKeywordAdapter(hintAdapter);
            }
        }
    }

    /**
     * Builds or reuses the sub-list adapter for a gallery position. Service "1000" is never
     * cached, so it is rebuilt on every call. Other services reuse the cached adapter for that
     * position unless the config flag disables caching. For example, position 2 with id "7" is
     * built once and then served from the cache.
     */
    protected void loadSubList(int position, String serviceId) {
        if (subAdapterCache == null) return;
        if (subAdapterCache.containsKey(position) && !serviceId.equals("1000")) {
            listView.setAdapter((ListAdapter) subAdapterCache.get(position));
        } else {
        	// The items come from mainNode, the deep copy of the settings made in onCreate.
        	List listItems = ((MenuNode) mainNode.getChildByKey(serviceId)).toDisplayList(this);
        	
            ImageListAdapter subAdapter = new ImageListAdapter(
            		this, 
            		listItems, 
            		AppUtils.getResourceId(this, "layout", "sub_list_item"),
                    this.subServiceNames,
                    this.subItemIds);
            listView.setAdapter(subAdapter);
            if (!serviceId.equals("1000") && !AppUtils.getInstance().getConfig().optBoolean("main_service_sub_adapter_cache_disabled")) subAdapterCache.put(position, subAdapter);
        }
        // Posted so that MainPaneRefreshRunnable runs after the new adapter has been processed.
        listView.post(new MainPaneRefreshRunnable(this));
    }

    /**
     * Stores the fix and reuses the location-button path, so the bottom text updates as if the
     * button had been pressed.
     */
    @Override
    public void onLocation(Location location) {
        this.location = location;
        onMenuAction(AppUtils.getResourceId(this, "id", "location_btn"));
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Restores the saved keyword and clicks submit, so the search runs again through the
        // submit button's listener.
        if (savedInstanceState.containsKey("keyword")) {
            keywordInput.setText(savedInstanceState.getString("keyword"));
            keywordSubmit.performClick();
        }
    }

    @Override
    protected void onServiceSelected(int position) {
        if (subGallery == null) return;
        // Choosing the position that is already selected runs handleLaunchState, because
        // setSelection on the same position would not select anything new.
        if (subGallery.getSelectedItemPosition() == position) handleLaunchState();
        else subGallery.setSelection(position);
    }

    /**
     * Completion callback for the address search that onMenuAction starts with setListener(this).
     * Clearing the listener first means later searches report here only if they register again.
     */
    @Override
    public boolean onDialogDone() {
        geoHelper.clearListener();

        // The hide animation is built once and cached, using the bottom text's height at that
        // moment. It starts after 3000 ms and runs for 1000 ms.
        if (bottomTextHideAnim == null) {
            // slides the bottom text down out of view after a delay
            bottomTextHideAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                    bottomText.getHeight());
            bottomTextHideAnim.setAnimationListener(new BottomTextHideListener(this));
            bottomTextHideAnim.setStartOffset(3000);
            bottomTextHideAnim.setDuration(1000);
        }
        // Slides the text up from one text-height below into its place.
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, bottomText.getHeight(), 0.0f);
        anim.setAnimationListener(new LocationTextAnimationListener(this));
        String t = "";
        AddressSearch search = AddressSearch.getInstance();
        final int locateMode = search.getLocateType();
        // Text is set and shown only when geoHelper reports error code 10002. Mode 0 adds the
        // provider and accuracy, 1 uses the manual label and 2 the default label. Any other mode
        // shows an empty string. For example, mode 1 gives "label:city road".
        if (geoHelper.getErrorCode() == 10002) {
            String city = search.getTown();
            String address = search.getRoad();
            if (locateMode == 0) {
                boolean hasAccuracy = search.isLocationAccurate();
                float accuracy = search.getLocationAccuracy();
                // Accuracy is truncated to whole units before formatting, and "N/A" is used when
                // the search says the fix is not accurate.
                t = String.format("%s(%s):%s %s \u00B1%s", getString(AppUtils.getResourceId(this, "string", "loc_auto")), search.getLocationProvider(), city, address, hasAccuracy ? CommonUtils.formatDistance((int) accuracy) : "N/A");
            } else if (locateMode == 1)
                t = String.format("%s:%s %s", getString(AppUtils.getResourceId(this, "string", "loc_manu")), city, address);
            else if (locateMode == 2)
                t = String.format("%s:%s %s", getString(AppUtils.getResourceId(this, "string", "loc_default")), city, address);
            lastLocationMode = locateMode;
            bottomText.setText(t);
            anim.setDuration(1000);
            bottomText.setVisibility(View.VISIBLE);
            bottomText.startAnimation(anim);
        } else {
            // Without a result, the text is cleared only when the locate mode has changed, so the
            // previous text stays for the same mode.
            if (locateMode != lastLocationMode) {
                bottomText.setText("");
                lastLocationMode = locateMode;
            }
        }
        // Always reports the dialog as handled.
        return true;

    }

    /**
     * Empty by default, so subclasses can add setup here.
     */
    protected void onSetupHook() {
    }

    /** Runs after a sub list is set: shows it from its first row. */
    void refresh() {
        listView.setSelectionAfterHeaderView();
    }

    /** Stick layout: shows or hides the service gallery and loads the chosen service's sub list. */
    void setSubVisible(boolean visible) {
        // Reloads the sub list for the adapter's selected position using the stored main service
        // id, even when the gallery is being hidden.
        subGallery.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadSubList(((ServiceGalleryAdapter) subGallery.getAdapter()).getSelected(), Preferences.getString(this, "pref_main_serv_id"));
    }

    @Override
    public void onNetworkLocation(Location location) {
        this.location = location;
        onMenuAction(AppUtils.getResourceId(this, "id", "location_btn"));
    }

    /**
     * Dispatches by resource id looked up at run time, so ids are compared with == against
     * AppUtils.getResourceId. It always returns false, whichever branch runs.
     */
    protected boolean onMenuAction(int id) {
        if (id == AppUtils.getResourceId(this, "id", "main_config")) {
            Intent intent = new Intent(this, SPPreferencePane.class);
            startActivity(intent);
        } else if (id == AppUtils.getResourceId(this, "id", "main_aboutus")) {
            // Activity class 5 from SPApp opens the about page, with the URL, title and language
            // passed as extras.
            Intent i = new Intent(this, ((SPApp) getApplication()).getActivityClass(5));
            i.putExtra("moreurl", true);
            i.putExtra("search", false);
            i.putExtra("title", getString(AppUtils.getResourceId(this, "string", "app_name")));
            i.putExtra("language", PoiSearch.withLanguageParam);
            String aboutUrl = getString(AppUtils.getResourceId(this, "string", "about_app"));
            // With an empty about_app string, the URL is built from the server URL, "?q=about&"
            // and the transformed settings version. Otherwise the string is used as a format
            // pattern filled with versionName.
            if (aboutUrl == null || aboutUrl.length() == 0) {
                String serverUrl = ServiceConfig.getInstance().getServerUrl();
                aboutUrl = serverUrl + "?q=about&" + ((SPApp) getApplication()).transformUrl(ServiceConfig.getInstance().getSettingsVersion());
            } else aboutUrl = String.format(aboutUrl, AppUtils.versionName);
            i.putExtra("url", CommonUtils.encodeUrlQuery(aboutUrl));
            startActivity(i);
        } else if (id == AppUtils.getResourceId(this, "id", "main_pos_info")) {
            // Both lookup paths are skipped while syncEnabled is true. They differ only in the
            // last boolean passed to setLocationAndSearch.
            if (!syncEnabled) {
                geoHelper.setListener(this);
                geoHelper.setLocationAndSearch(null, null, false);
            }
        } else if (id == AppUtils.getResourceId(this, "id", "location_btn")) {
            if (!syncEnabled) {
                if (hasMapSupport) {
                    // Uses the location stored by the callbacks and prints six decimals, so
                    // 31.2304, 121.4737 becomes "31.230400,121.473700".
                    bottomText.setText(String.format("%.6f,%.6f", location.getLatitude(), location.getLongitude()));
                } else {
                    geoHelper.setListener(this);
                    geoHelper.setLocationAndSearch(null, null, true);
                }
            }
        }
        return false;
    }

    @Override
    protected void onSuperKeyword() {
        keywordSubmit.setTag(currentNodeId);
        keywordBtn.performClick();
    }

    /**
     * Empty by default, so subclasses can add behaviour here.
     */
    protected void onEmptyHook() {
    }

    /**
     * Separate from onCreate so subclasses can supply a different gallery adapter.
     */
    protected void setupSubAdapter() {
        ServiceGalleryAdapter subAdapter = new ServiceGalleryAdapter(this);
        subGallery.setAdapter(subAdapter);
    }

    protected void selectCurrentSub() {
        // Scrolls to the adapter's selected index with animation and marks the gallery selected.
        subGallery.setSelection(((ServiceGalleryAdapter) subGallery.getAdapter()).getSelected(), true);
        subGallery.setSelected(true);
    }

    protected void openSearchPage() {
        // Activity class 3 from SPApp is the search page.
        Intent intent = new Intent(this, ((SPApp) getApplication()).getActivityClass(3));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3521 carries speech-recognition results, and index 0 is the recognizer's
        // best match. The text is filled in but the search is not submitted.
        if (requestCode == 3521 && resultCode == RESULT_OK) {
            // use the best match of the speech recognizer as the keyword
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            keywordInput.setText(matches.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
        }
        // Assigned before any search can be triggered, so results reach the main pane's callback.
        searchResult = new MainPaneCallback(this);
        // Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(AppUtils.getResourceId(this, "layout", "main"));

        // Icon and name view ids for each sub-list row, passed to ImageListAdapter together with
        // subServiceNames.
        subItemIds = new int[]{
                AppUtils.getResourceId(this, "id", "sub_icon"),
                AppUtils.getResourceId(this, "id", "sub_name")
        };
        stickPositions = AppUtils.getInstance().getConfig().optJSONArray("service_stick_position");

        menuHelper.setSuppressDialogs(true);
        ServiceConfig model = ServiceConfig.getInstance();
        model.ensureLoaded();
        subGallery = (SPCoverFlowView) findViewById(AppUtils.getResourceId(this, "id", "gallery"));
        // Runs before syncEnabled is read and before the gallery has an adapter.
        handleLaunchState();
        syncEnabled = DeepLinkRouter.getInstance().isCodePending();
        // Message 0 starts the sync handling and onPause sends 1. Most startup dialogs below are
        // skipped while sync is pending.
        if (syncEnabled) syncHandler.sendEmptyMessage(0);
        mainNode = (MenuNode) model.getSettings().deepCopy(true, false);
        String appCode = model.getAppCode();
        // Compares versions as floats. For example, versionName "2.1" and appCode "2.3" give 2.1 <
        // 2.3, which shows dialog 5.
        if (appCode != null && appCode.length() > 0 && !syncEnabled && Float.valueOf(AppUtils.versionName) < Float.valueOf(appCode)) {
            // Turns literal "\n" sequences from the config into real line breaks.
            upgradeMessage = model.getIconUpdateTime().replace("\\n", "\n") + "\n\n" + getString(AppUtils.getResourceId(this, "string", "main_go_to_market"));
            showDialog(5);
        }
        // Shown once, because disableUpdateInfo runs after it. This also overwrites the
        // upgradeMessage set for dialog 5.
        if (model.isUpdateInfoEnabled()) {
            upgradeMessage = model.getSettingsHash().replace("\\n", "\n");
            if (upgradeMessage != null && upgradeMessage.length() > 0 && !syncEnabled)
                showDialog(6);
            model.disableUpdateInfo();
        }
        // ask for feedback once the main pane has been opened often enough
        int feedbackCount = Preferences.getInt(this, "pref_main_remind_feedback_counter");
        // The counter grows only while it is 3 or less. A stored 3 becomes 4, and the next create
        // reads 4 and shows dialog 9 unless the stop preference is set. From then on the counter
        // stops changing.
        if (feedbackCount > 3) {
            if (!Preferences.isEnabled(this, "pref_main_stop_remind_feedback") && !syncEnabled)
                showDialog(9);
        } else Preferences.setInt(this, "pref_main_remind_feedback_counter", ++feedbackCount);
        screenSize = AppUtils.getScreenSize(this);
        setupSubAdapter();

        serviceTitle = (TextView) findViewById(AppUtils.getResourceId(this, "id", "service_title"));
        listView = (ListView) findViewById(AppUtils.getResourceId(this, "id", "sub_list"));
        if (AppUtils.getInstance().getConfig().optBoolean("main_service_sub_header_divider_disabled"))
            listView.setHeaderDividersEnabled(false);

        upArrow = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "sub_up_arrow"));
        downArrow = (ImageButton) findViewById(AppUtils.getResourceId(this, "id", "sub_down_arrow"));

        keywordBtn = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "keyword_btn"));
        configBtn = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "config_btn"));
        aboutBtn = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "aboutus_btn"));
        locationBtn = (ImageView) findViewById(AppUtils.getResourceId(this, "id", "location_btn"));
        bottomText = (TextView) findViewById(AppUtils.getResourceId(this, "id", "main_bottom_text"));
        contentPane = findViewById(AppUtils.getResourceId(this, "id", "include_sub_service"));
        // INVISIBLE keeps the space the sub-service area takes in the layout.
        if (AppUtils.getInstance().getConfig().optBoolean("main_frame_excludes_sub_menu"))
            findViewById(AppUtils.getResourceId(this, "id", "include_sub_service")).setVisibility(View.INVISIBLE);
        // Context-menu selections from this list go to the superclass through onMenuItemSelected.
        registerForContextMenu(listView);
        final List stickImageViews = new ArrayList();
        // The list is passed while still empty. Because the runnable is posted, it runs after the
        // stick branch below has filled the list.
        subGallery.post(new MainPaneViewsRefreshRunnable(this, stickImageViews));

        bottomText.setOnClickListener(new ViewSelectToggleListener(this));
        // Headers and footers are added here, before loadSubList sets an adapter, which ListView
        // requires on older platform versions.
        listView.addHeaderView(View.inflate(this, AppUtils.getResourceId(this, "layout", "sub_list_header"), null));
        listView.addFooterView(View.inflate(this, AppUtils.getResourceId(this, "layout", "sub_list_footer"), null));
        subServiceNames = FormField.subServiceNames;
        configBtn.setOnClickListener(new ConfigClickListener(this));
        aboutBtn.setOnClickListener(new AboutUsClickListener(this));
        locationBtn.setOnClickListener(new LocationButtonClickListener(this));
        // Each search singleton gets a base URL, encoded params and SPApp as signer. NearbySearch
        // takes getTimestamp as its base URL while the others use the server URL.
        NearbySearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getTimestamp());
        TransactionSearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getServerUrl());
        AddressSearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getServerUrl());
        KeywordSearch.getInstance().setBaseUrl(ServiceConfig.getInstance().getServerUrl());
        NearbySearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getServiceJson());
        TransactionSearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getUpdateCode());
        AddressSearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getSettingsVersion());
        KeywordSearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getSettingsVersion());
        PoiSearch.getInstance().setEncodedParams(ServiceConfig.getInstance().getSettingsVersion());
        NearbySearch.getInstance().setSigner((SPApp) getApplication());
        TransactionSearch.getInstance().setSigner((SPApp) getApplication());
        AddressSearch.getInstance().setSigner((SPApp) getApplication());
        KeywordSearch.getInstance().setSigner((SPApp) getApplication());
        PoiSearch.getInstance().setSigner((SPApp) getApplication());

        // Without stick positions the gallery drives selection through its listener. Otherwise the
        // stick views are built and the gallery listener is not set.
        if (stickPositions == null) {
            subGallery.setOnItemSelectedListener(new ServiceItemSelectedListener(this));
            selectCurrentSub();
        } else {
            int icons = stickImageNames.length;
            ViewGroup serviceGroup = (ViewGroup) findViewById(AppUtils.getResourceId(this, "id", "main_service_group"));
            List mascots = new ArrayList<ImageView>();
            // fixed stick positions in dp, one [left, top] pair per stick
            try {
                // Any configured array is replaced by this fixed table of nine pairs. A failed
                // parse is only printed and the configured array stays.
                stickPositions = new JSONArray("[[12,48],[206,85],[78,86],[148,22],[42,184],[162,198],[30,260],[202,270],[134,328]]");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ServiceItemClickListener stickListener = new ServiceItemClickListener(this);
            // Sticks with an index above 3 also get a hidden mascot.
            for (int i = 0; i < icons; i++) {
                String stickImageName = stickImageNames[i];
                View stickItem = View.inflate(this, AppUtils.getResourceId(this, "layout", "main_stick_item"), null);
                ImageView stickImage = (ImageView) stickItem.findViewById(AppUtils.getResourceId(this, "id", "main_stick_image"));
                Drawable drawable = null;
                // Uses "<name>.png" from the app files directory and falls back to the platform
                // alert_dark_frame.
                String stickImagePath = AppUtils.filesDirPath + "/" + stickImageName + ".png";
                if (FileUtils.fileExists(stickImagePath))
                    drawable = CommonUtils.loadBitmapDrawable(this, stickImagePath);
                else drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), android.R.drawable.alert_dark_frame));
                // The same drawable is used for all four states, so the stick looks the same when
                // pressed.
                StateListDrawable d2 = CommonUtils.createStateDrawable(drawable, drawable, drawable, drawable);
                drawable.setCallback(null);
                // Clears the foreground so only the state background shows.
                stickImage.setImageDrawable(null);
                stickImage.setBackgroundDrawable(d2);
                stickImage.setOnClickListener(stickListener);
                // The tag holds the stick's index for the shared click listener.
                stickImage.setTag(i);
                stickImageViews.add(stickImage);
                // sticks after the fourth one carry a hidden mascot above them
                if (i > 3) {
                    stickImage = (ImageView) stickItem.findViewById(AppUtils.getResourceId(this, "id", "main_mascot_image"));
                    stickImage.setImageResource(AppUtils.getResourceId(this, "drawable", "mascot"));
                    stickImage.setVisibility(View.INVISIBLE);
                    mascots.add(stickImage);
                }
                serviceGroup.addView(stickItem);
                // Positions wrap, so with nine pairs a tenth stick (i = 9) reuses pair 0, [12,48].
                int pos = i % stickPositions.length();
                JSONArray position = stickPositions.optJSONArray(pos);
                int left = CommonUtils.dpToPx(position.optInt(0));
                int top = CommonUtils.dpToPx(position.optInt(1));
                // Right and bottom come from the stick drawable's intrinsic size in pixels, added
                // to the left and top values converted from dp.
                int right = left + drawable.getIntrinsicWidth();
                int bottom = top + drawable.getIntrinsicHeight();
                View stickFrame = stickItem.findViewById(AppUtils.getResourceId(this, "id", "main_stick_frame"));
                // Raises the frame's top by 80% of the mascot height and pads the frame by the
                // same amount. The stick stays where it was and the mascot sits above it. For
                // example, a 50 px mascot moves top from 100 to 60 with 40 px of padding.
                if (i > 3) {
                    Drawable drawable2 = stickImage.getDrawable();
                    int mascotOffset = (int) (drawable2.getIntrinsicHeight() * 0.8f);
                    stickFrame.setPadding(0, mascotOffset, 0, 0);
                    top -= mascotOffset;
                }
                Rect rect = new Rect(left, top, right, bottom);
                // The rectangle is applied as padding to the frame's parent.
                CommonUtils.applyPadding((View) stickFrame.getParent(), rect);
            }

            Random rnd = new Random(System.currentTimeMillis());
            // With nine sticks, indices 4 to 8 carry mascots, so lastIndex is 4. Fewer than five
            // sticks give -1.
            int lastIndex = mascots.size() - 1;
            RandomSlideRunnable slide = new RandomSlideRunnable(this, rnd, lastIndex, mascots);

            Animation anim = AnimationUtils.loadAnimation(this, AppUtils.getResourceId(this, "anim", "fade_in"));
            View alphaLayer = findViewById(AppUtils.getResourceId(this, "id", "main_alpha_group"));
            // The slide runnable is handed to the listener of the one-second fade-in on the alpha
            // layer.
            anim.setAnimationListener(new PostActionAnimationListener(this, alphaLayer, slide));
            anim.setDuration(1000);
            alphaLayer.startAnimation(anim);
        }
        upArrow.setOnClickListener(new CollapseClickListener(this));
        downArrow.setOnClickListener(new ExpandClickListener(this));
        listView.setOnItemClickListener(new KeywordItemClickListener(this));
        menuHelper.setListener(new KeywordsLoadTask(this));

        // Null only the first time, so the stub is inflated once and the keyword views are looked
        // up from the inflated pane.
        if (keywordPane == null) {
            keywordPane = ((ViewStub) (findViewById(AppUtils.getResourceId(this, "id", "keyword_stub")))).inflate();
            keywordInput = (AutoCompleteTextView) keywordPane.findViewById(AppUtils.getResourceId(this, "id", "keyword_text"));
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            keywordInput.addTextChangedListener(new SearchTextWatcher(this));
            keywordList = (ListView) keywordPane.findViewById(AppUtils.getResourceId(this, "id", "keyword_list"));
            keywordList.setOnItemClickListener(new SuggestionClickListener(this));
            keywordSubmit = (Button) keywordPane.findViewById(AppUtils.getResourceId(this, "id", "keyword_submit"));
            // Uses the platform "search_go" label.
            keywordSubmit.setText(android.R.string.search_go);
            keywordSubmit.setOnClickListener(new SearchClickListener(this));
        }
        keywordBtn.setOnClickListener(new MainPaneSearchClickListener(this));
        keywordPane.setVisibility(View.INVISIBLE);
        LocationTracker tracker = AppUtils.locationService;
        // Both providers off shows dialog 1, only GPS off shows 2, and only network off shows 3.
        // None is shown when both are on, when the config flag is set or while sync is pending.
        if (!AppUtils.getInstance().getConfig().optBoolean("location_setting_warnning_message_disabled") && !syncEnabled) {
            if (!tracker.isGpsProviderEnabled() && !tracker.isNetworkProviderEnabled())
                showDialog(1);
            else if (!tracker.isGpsProviderEnabled()) showDialog(2);
            else if (!tracker.isNetworkProviderEnabled()) showDialog(3);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The search manager gets the first chance and geoHelper the second. The local switch runs
        // only if both return null.
        Dialog dialog = searchManager.createDialog(id);
        if (dialog == null) dialog = geoHelper.createDialog(id);
        if (dialog == null) {
            switch (id) {
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(AppUtils.getResourceId(this, "string", "confirm_quit_app")));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new ExitDialogOkListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel),
                            new ConfirmDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 1: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(getString(AppUtils.getResourceId(this, "string", "confirm_location_setting")));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new LocationSettingsOkListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), new NoticeDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 2: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(getString(AppUtils.getResourceId(this, "string", "confirm_location_gps_setting")));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new LocationSettingsNoticeListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), new PromptDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 3: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(getString(AppUtils.getResourceId(this, "string", "confirm_location_network_setting")));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new LocationSettingsPromptListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), new InfoDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 5: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(AppUtils.getResourceId(this, "string", "main_new_app")));
                    View dialogView = View.inflate(this, AppUtils.getResourceId(this, "layout", "text_display"), null);
                    // Kept in a field because onCreateDialog runs once per id. onPrepareDialog
                    // sets the current message on every show.
                    newAppText = (TextView) dialogView.findViewById(AppUtils.getResourceId(this, "id", "display_txt"));
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new NewAppOkListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), new WarningDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 6: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(AppUtils.getResourceId(this, "string", "main_new_service")));
                    View dialogView = View.inflate(this, AppUtils.getResourceId(this, "layout", "text_display"), null);
                    newServiceText = (TextView) dialogView.findViewById(AppUtils.getResourceId(this, "id", "display_txt"));
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok), new AlertDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                case 9: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    View titleView = View.inflate(this, AppUtils.getResourceId(this, "layout", "text_display"), null);
                    TextView messageText = (TextView) titleView.findViewById(AppUtils.getResourceId(this, "id", "display_txt"));
                    messageText.setText(getString(AppUtils.getResourceId(this, "string", "main_remind_feedback")));
                    builder.setCustomTitle(titleView);
                    // The single-choice list starts with item 0 checked.
                    builder.setSingleChoiceItems(AppUtils.getResourceId(this, "array", "remind_choice_array"), 0,
                            new DialogChoiceListener(this));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new FeedbackChoiceListener(this));
                    dialog = builder.create();
                    break;
                }
                case 10: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(getString(AppUtils.getResourceId(this, "string", "confirm_location_search")));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(android.R.string.ok),
                            new MainPosInfoClickListener(this));
                    builder.setNegativeButton(getString(android.R.string.cancel), new MainPosInfoDialogCancelListener(this));
                    dialog = builder.create();
                    break;
                }
                // These ids are built by the superclass.
                case version_expired:
                case no_demo_mode:
                    dialog = super.onCreateDialog(id);
                    break;
                case no_service_response_no_location: {
                    dialog = super.onCreateDialog(id);
                    break;
                }
            }

            // Ids that no step handled are passed to buildDialog with the sub list.
            if (dialog == null) dialog = buildDialog(id, listView);
        }

        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu only when the config enables it, yet still returns true.
        if (AppUtils.getInstance().getConfig().optBoolean("main_service_options_menu_enabled"))
            getMenuInflater().inflate(AppUtils.getResourceId(this, "menu", "main_options"), menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Recycles bitmaps from the image cache and from every cached sub adapter, then nulls the
        // cache so later loadSubList calls return. It also stops location and deletes the temp
        // directory's contents and the directory itself.
        super.onDestroy();
        CommonUtils.clearCallbacks(viewCache);
        CommonUtils.recycleAll(imageCache);
        if (subAdapterCache.size() > 0) {
            Iterator subIterator = subAdapterCache.keySet().iterator();
            while (subIterator.hasNext()) {
                ImageListAdapter subAdapter;
                subAdapter = (ImageListAdapter) subAdapterCache.get(subIterator.next());
                CommonUtils.recycleAll(subAdapter.getBitmapCache());
            }
        }
        subAdapterCache = null;
        AppUtils.stopAllLocation(this);
        File tmpDir = new File(AppUtils.tmpDir);
        if (tmpDir.exists()) {
            FileUtils.deleteQuietly(tmpDir.getPath());
            tmpDir.delete();
        }
        // With this config flag the process is killed outright after cleanup.
        if (AppUtils.getInstance().getConfig().optBoolean("quit_and_kill_process_enabled"))
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // collapse the sub list first, otherwise ask the user if they want to quit
            if (downArrow.getVisibility() == View.VISIBLE) downArrow.performClick();
            else showDialog(0);
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Context-menu items go to the superclass, while options items use onMenuAction.
        if (featureId == android.view.Window.FEATURE_CONTEXT_MENU) return super.onMenuItemSelected(featureId, item);
        return onMenuAction(item.getItemId());
    }

    public void onNewIntent(Intent intent) {
        // Re-applies the launch state without reading the new intent.
        handleLaunchState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refresher != null) {
            refresher.pause();
        }
        // Saves the query chain for indices 0 to searchIndexBase - 1. For example, a base of 3
        // saves the range 0 to 2.
        Preferences.setString(this, "pref_chain_state", QueryParams.getInstance().encodeRangeSeparated(0, searchIndexBase - 1));
        // Uses the ids saved in onResume, so each pause removes exactly what the matching resume
        // added.
        locationTracker.removeGpsListener(gpsListenerId);
        locationTracker.removeNetworkListener(networkListenerId);
        locationTracker.pause();

        // Message 1 to the sync handler pairs with message 0 sent in onCreate.
        if (syncEnabled) syncHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The helpers prepare their own dialogs first.
        super.onPrepareDialog(id, dialog);
        searchManager.prepareDialog(id, dialog);
        geoHelper.prepareDialog(id, dialog);
        switch (id) {
            case 5:
                // upgradeMessage is shared between dialogs 5, 6 and version_expired, so each one
                // shows whatever value was set last.
                newAppText.setText(upgradeMessage);
                break;
            case 6:
                newServiceText.setText(upgradeMessage);
                break;
            case version_expired:
                ((AlertDialog) dialog).setMessage(upgradeMessage);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When SPApp reports rapid clicks, the decor view is saved as an image before the menu
        // opens.
        if (((SPApp) getApplication()).isRapidClick())
            CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (refresher != null) {
            refresher.resume();
        }

        locationTracker.resume();
        // New listener ids are taken on every resume, overwriting those that onPause released.
        gpsListenerId = locationTracker.addGpsListener(this);
        networkListenerId = locationTracker.addNetworkListener(this);

        ServiceConfig.getInstance().ensureLoaded();

        SpinnerAdapter subAdapter = subGallery.getAdapter();
        if (subAdapter != null && currentNodeId != null)
            subGallery.setSelection(((ServiceGalleryAdapter) subAdapter).getSelected(), false);
        // Pairs with onPause, which saved the chain up to searchIndexBase - 1.
        QueryParams.getInstance().setCount(searchIndexBase);
        searchManager.restoreProgressDialog();
        geoHelper.restoreProgressDialog();
        String serviceId = Preferences.getString(this, "pref_main_serv_id");
        // Service "1000" is never cached, so its list is rebuilt on every resume when the config
        // enables sub lists.
        if (AppUtils.getInstance().getConfig().optBoolean("enable_sub_list") && serviceId != null && serviceId.equals("1000") && subAdapter != null)
            loadSubList(subGallery.getSelectedItemPosition(), serviceId);
        // Without map support, each resume starts an address lookup through the location-button
        // path.
        if (!hasMapSupport) onMenuAction(AppUtils.getResourceId(this, "id", "location_btn"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Hides the progress dialogs before the state is saved. onResume restores them through
        // restoreProgressDialog.
        searchManager.hideProgressDialog();
        geoHelper.hideProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
