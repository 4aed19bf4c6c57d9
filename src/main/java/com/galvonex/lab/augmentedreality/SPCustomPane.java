/*
 * An Android activity that builds a service screen from a menu node tree and collects its field
 * values in the shared QueryParams table. onCreate finds the node in one of two ways: from a raw
 * form resource, or from the settings tree by the main and sub service ids and a node path. It
 * then shows either an icon list ("node") or a table of field rows ("search", "transaction",
 * "toolbar"). The fields take consecutive QueryParams indexes starting at searchIndexBase;
 * onResume sets the shared count back to searchIndex, and onPause stores the entries below
 * searchIndexBase in "pref_chain_state". Child activities for location, POI editing and photos
 * report back through onActivityResult. Their results are placed in table rows whose ids are 1000
 * plus the field's row index.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.model.DeviceNode;
import com.galvonex.lab.ar.model.ExtraParamItem;
import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.FormNode;
import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.InputField;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.model.MethodItem;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.AddressSearch;
import com.galvonex.lab.ar.search.AddressSearchRequester;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.search.TransactionRequester;
import com.galvonex.lab.ar.search.TransactionSearch;
import com.galvonex.lab.ar.util.CommonUtils;
import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCustomPane extends SPSocialActivity implements DialogListener {
	private static final String TAG = SPCustomPane.class.getSimpleName();
	/**
	 * Asked for a dialog only after searchManager returns none. It also restores and hides its
	 * progress dialog along with searchManager's, and its listener is cleared in onDialogDone.
	 */
	TransactionRequester helper = new TransactionRequester(this);
	/**
	 * The order is relied on by position. Index 0 and 1 are shown as a POI row's name and address.
	 * In onCreate's POI-edit path, incoming values 1, 2 and 3 are read as address, latitude and
	 * longitude.
	 */
	public static final String[] poiAttributeKeys = { "name", "address", "lat", "longt" };
	
	boolean locationSelected;
	/**
	 * Next free QueryParams index after this form's fields. onResume restores the shared count to
	 * it, and it is set again before the POI editor starts.
	 */
	int searchIndex;
	int scopeIndex;
	/**
	 * Table position of the image field; its detail row has id 1000 + imageRowIndex.
	 */
	int imageRowIndex;
	int nodeCode;
	boolean addressRequired;
	/**
	 * Table position of the address field; its detail row, id 1000 + addressRowIndex, is found for
	 * the address lookup and the location result.
	 */
	int addressRowIndex;
	
	String searchScopeName;
	String addressText;
	GeoCoordinate poiLocation;

	private ImageView logoView;
	private TextView titleView;
	private ScrollView scrollView;
	private LinearLayout contentGroup;

	CustomFormAdapter tableAdapter;
	View favoriteView;
	TableLayout searchTable;
	
	private String mainServiceId;
	private String subServiceId;
	String foregroundColor;
	String backgroundColor;
	String iconPath;
	String backgroundPath;
	/**
	 * Prefix for saved photo names, joined to the id with "_". When empty, names start with "_".
	 */
	String photoPrefix = "";
	String postUrl;
	String postMethod;
	
	MenuNode currentNode;
	JSONObject formData;
	/**
	 * Maps a field key to the QueryParams index it was given in onCreate. Service-setup fields are
	 * removed again once they give their index back.
	 */
	Map<String, Integer> fieldIndexMap = new HashMap<String, Integer>();
	Map pendingValues = new LinkedHashMap();
	/**
	 * Photo name to file URI string, kept in insertion order.
	 */
	Map photoUris = new LinkedHashMap();
	Map attributeMap = new LinkedHashMap();
	/**
	 * Picker key of each "pickernode" field. The values are null when onCreate adds them.
	 */
	Map<String, QueryResult> pickerNodeKeys = new HashMap<String, QueryResult>();
	
	public static int pendingEditorCount;
	public static int pendingPickerCount;
	
	/** Never assigned here; onResume and onPause skip it while null. */
	BaseController controller;
	
	/**
	 * managedQuery ties the cursor to this activity's lifecycle. With no path column or no
	 * matching row, null is returned.
	 */
	private String getPathFromUri(Uri uri) {
		Cursor cursor = managedQuery(uri, new String[] { "_data" }, null, null, null);
		int column = cursor.getColumnIndex("_data");
		if (column < 0 || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column);
	}
	
	/**
	 * Inflates one POI row and appends it to group. The attribute map becomes the text area's tag;
	 * onContextItemSelected and onActivityResult case 4 read that tag back, and case 4 updates it
	 * in place. The edit button is registered for a context menu, and its view id selects the POI
	 * menu in onCreateContextMenu.
	 */
	void addPoiItem(ViewGroup group, Map attributes) {
		View item = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_poi_item"), null);
		TextView name = (TextView) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_name"));
		TextView details = (TextView) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_addr"));
		ViewGroup textArea = (ViewGroup) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_text_area"));
		ViewGroup coverArea = (ViewGroup) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_cover_area"));
		View editButton = item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_cover_edit"));
		View downButton = item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_cover_movedown"));
		View upButton = item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_cover_moveup"));
		group.addView(item);
		name.setText((CharSequence) attributes.get(poiAttributeKeys[0]));
		details.setText((CharSequence) attributes.get(poiAttributeKeys[1]));
		textArea.setTag(attributes);
		registerForContextMenu(editButton);
		textArea.setOnClickListener(new CustomExpandListener(this, group, coverArea));
		coverArea.setOnClickListener(new CustomHideListener(this, coverArea));
		editButton.setOnClickListener(new PoiEditClickListener(this, item));
		downButton.setOnClickListener(new PoiMoveDownListener(this, group));
		upButton.setOnClickListener(new PoiMoveUpListener(this, group));
	}
	
	// Shows a "no data" placeholder row when the group has no items, removes it otherwise
	void togglePlaceholder(ViewGroup group, boolean hasItems) {
		int count = group.getChildCount();
		// Adds the placeholder when the group is empty. A removed child has already left the group
		// when this runs.
		if (!hasItems && count == 0) {
			View item = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_poi_item"), null);
			TextView name = (TextView) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_name"));
			TextView details = (TextView) item.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_addr"));
			name.setText(getString(AppUtils.getResourceId(this, "string", "fav_nodata")));
			details.setVisibility(View.GONE);
			item.setId(android.R.id.empty);
			group.addView(item);
		} else {
			// Only child 0 is checked. The placeholder is added only when the group is empty and
			// addView appends later rows after it, so it can only sit at index 0.
			View first = group.getChildAt(0);
			if (first.getId() == android.R.id.empty) {
				group.removeView(first);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchResult = new CustomCallbackHandler(this);
		setContentView(AppUtils.getResourceId(this,"layout","cust_service"));
		// Keeps the soft keyboard hidden when the screen opens, even though the form has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		QueryParams queries = QueryParams.getInstance();
		ServiceConfig location = ServiceConfig.getInstance();
		formData = new JSONObject();
		contentGroup = (LinearLayout) findViewById(AppUtils.getResourceId(this,"id","cust_group"));
		titleView = (TextView) findViewById(AppUtils.getResourceId(this,"id","cust_title"));
		logoView = (ImageView) findViewById(AppUtils.getResourceId(this,"id","cust_logo"));
		
		// A pending deep-link code makes syncHandler receive message 0 here and message 1 in
		// onPause.
		syncEnabled = DeepLinkRouter.getInstance().isCodePending();
		if (syncEnabled) {
			syncHandler.sendEmptyMessage(0);
		}
		String mainServId = Preferences.getString(this, "pref_main_serv_id");
		String subServId = Preferences.getString(this, "pref_sub_serv_id");
		this.mainServiceId = mainServId;
		this.subServiceId = subServId;

		// On recreation the saved bundle replaces the intent extras. onSaveInstanceState writes
		// only "mainid", "subid" and "nodelist", so nodepath, nodecode and nodetitle fall back to
		// their defaults. The node is then rebuilt from the sub service id and nodelist.
		Bundle extras = savedInstanceState;
		if (extras == null) {
			extras = getIntent().getExtras();
		}
		String childId;
		ArrayList<String> nodeValues;

		// A non-zero int is the raw resource id of a form definition. When "nodepath" holds a
		// String instead, Bundle.getInt returns the default 0, and the else branch reads the same
		// key as a node path.
		int nodeFile = extras.getInt("nodepath", 0);
		boolean direct = extras.getBoolean("nodefinish", false);
		nodeCode = extras.getInt("nodecode", 0);
		String title = extras.getString("nodetitle");
		if (nodeFile != 0) {
			ArrayList<String> nodeAttribs = extras.getStringArrayList("nodeattribs");
			nodeValues = extras.getStringArrayList("nodevalues");
			PoiSearch.getInstance().getCache().clear();
			InputStream formStream = getResources().openRawResource(nodeFile);
	        // The form node is the first child of the root parsed from the stream.
	        currentNode = (MenuNode)location.parseSettingsFromStream(formStream).getChildAt(0);
	        try {
		        formStream.close();
			} catch (IOException e) {}
	        childId = currentNode.getId();
	        // Code 1 opens the POI form for editing. Attribute names and values arrive as parallel
	        // lists in poiAttributeKeys order. The loop indexes both lists by the values' size, so
	        // they must be the same length, with at least four values. Example: values ["Cafe",
	        // "Main St", "52.5", "13.4"] give poiLocation (52.5, 13.4) and addressText "Main St".
	        if (nodeCode == 1) {
	        	NearbySearch near = NearbySearch.getInstance();
	        	near.getCache().clear();
	        	int entries = nodeValues.size();
	        	if (entries > 0) {
	        		if (nodeAttribs.size() > 0) {
	        			for (int i=0; i<entries; i++) {
	        				try {
								formData.putOpt(nodeAttribs.get(i), nodeValues.get(i));
							} catch (JSONException e) {}
	        			}
	        		}
	        		float poiLat = Float.parseFloat(nodeValues.get(2));
	        		float poiLng = Float.parseFloat(nodeValues.get(3));
	        		poiLocation = new GeoCoordinate(poiLat, poiLng);
	        		addressText = nodeValues.get(1);
	        	}
	        }
		} else {
			// When the settings are not loaded, they are loaded again. An empty QueryParams table
			// is then refilled from "pref_chain_state", which onPause writes.
			MenuNode node = location.getSettings();
			childId = extras.getString("nodepath");
			if (node == null) {
				location.ensureLoaded();
				node = location.getSettings();
				if (queries.getCount() == 0) {
					String query = Preferences.getString(this, "pref_chain_state");
					queries.parseQuery(query);
				}
			}
			InfoItem serviceNode = (InfoItem)node.getChildByKey(mainServId);
			mainServiceNode = serviceNode;
            // The service node's hint and footer serve as foreground and background colours, and
            // are kept in preferences.
            this.foregroundColor = serviceNode.getHint();
            this.backgroundColor = serviceNode.getFooter();
            Preferences.setString(this, "pref_main_ftcolor", foregroundColor);
            Preferences.setString(this, "pref_main_bgcolor", backgroundColor);
			// A sub service different from the main one is looked up beneath it; otherwise the
			// main service node itself is used.
			currentNode = (MenuNode)(!mainServId.equals(subServId)? serviceNode.findDescendant(subServId) : serviceNode);
			if (Preferences.isEnabled(this, "pref_favorite_node") && mainServiceNode.hasNodeId()) {
				favoriteNode = (MenuNode)location.buildFavoriteRoot().getChildByKey(mainServId + "_s");
				favoriteNode.setName(getString(AppUtils.getResourceId(this,"string","main_serv_fav_name")));
			}
			if (childId == null) {
				childId = subServId;
			} else {
		        currentNode = node;
		        // The path is a chain of 4-character keys, and each longer prefix is the key one
		        // level deeper. Example: "00010003" steps to child "0001", then to "00010003". The
		        // length must be a multiple of 4, or substring runs past the end.
		        int n = childId.length();
		        for (int i=0; i<n; i+=4) {
		        	String nodeKey = childId.substring(0, i+4);
		        	currentNode = (MenuNode)currentNode.getChildByKey(nodeKey);
		        }
			}

			nodeList = extras.getStringArrayList("nodelist");
			if (nodeList == null) {
				nodeList = new ArrayList<String>();
			} else {
				// Walks the saved navigation keys. A key longer than the current node id, and
				// different from it, moves currentNode down to that descendant. Any other key
				// leaves the position as it is. childId ends as the last key descended to.
				for (String key : (ArrayList<String>) nodeList) {
					String nodeId = currentNode.getId();
					int keyLen = nodeId.length();
					if (!key.equals(nodeId) && key.length() > keyLen) {
						currentNode = (MenuNode)currentNode.findDescendant(key);
					} else {
						key = childId;
					}
					childId = key;
				}
			}
			// For a POI edit reached from the settings tree, formData is the first PoiSearch item.
			// When that item has an object under the "nodeedit" key, formData narrows to that
			// object.
			if (nodeCode == 1) {
				NearbySearch.getInstance().getCache().clear();
				PoiSearch near = PoiSearch.getInstance();
				near.getCache().clear();
				formData = near.getItem(0);
				String nodeKey = extras.getString("nodeedit");
				JSONObject newData = formData.optJSONObject(nodeKey);
				if (newData != null) {
					formData = newData;
				}
			}
			currentNode = (MenuNode)currentNode.deepCopy(true, true);
			nodeValues = null;
		}
		rootNode = currentNode;
		if (title != null) {
			currentNode.setName(title);
		}
		// Icon and background files sit in filesDirPath, named after the main service id with
		// "_i.png" and "_g.png". A path is set to null when its file is missing.
		this.iconPath = AppUtils.filesDirPath + File.separator + mainServiceId + "_i.png";
		this.backgroundPath = AppUtils.filesDirPath + File.separator + mainServiceId + "_g.png";
		if (!FileUtils.fileExists(iconPath)) {
			iconPath = null;
		}
		if (!FileUtils.fileExists(backgroundPath)) {
			backgroundPath = null;
		}
		if (backgroundPath != null) {
			Drawable oldBkgd = contentGroup.getBackground();
			if (oldBkgd != null) {
				// The old background's callback is cleared before it is swapped, so the detached
				// drawable no longer calls back into the view.
				oldBkgd.setCallback(null);
				contentGroup.setBackgroundDrawable(null);
			}
			BitmapDrawable bkgd = CommonUtils.loadBitmapDrawable(this, backgroundPath);
			bkgd.setFilterBitmap(true);
			bkgd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			contentGroup.setBackgroundDrawable(bkgd);
		}
		// The logo comes from "<childId>.png", but is shown only for a sub service. Without that
		// file, "<mainId>_s.png" is tried when the alternative-logo option is set, and the logo is
		// hidden if that file is missing too. With the option off, the layout's own logo stays.
		String imagePath = AppUtils.filesDirPath + "/" + childId + ".png";
		Bitmap iconBmap = null;
		if (FileUtils.fileExists(imagePath)) {
			if (!mainServId.equals(subServId)) {
				iconBmap = BitmapFactory.decodeFile(imagePath);
				logoView.setImageBitmap(iconBmap);
			}
		} else {
			boolean altLogo = AppUtils.getInstance().getConfig().optBoolean("custom_alternative_logo_enabled");
			if (altLogo) {
				String altPath = AppUtils.filesDirPath + "/" + mainServId + "_s.png";
				if (FileUtils.fileExists(altPath)) {
					iconBmap = BitmapFactory.decodeFile(altPath);
					logoView.setImageBitmap(iconBmap);
				} else {
					logoView.setVisibility(View.GONE);
				}
			}
		}
		// The bitmap's pixel size is treated as dp. Example: a 48×48 image gets a view of
		// dpToPx(48) on each side.
		if (iconBmap != null) {
			ViewGroup.LayoutParams options = logoView.getLayoutParams();
			options.width = CommonUtils.dpToPx((float) iconBmap.getWidth());
			options.height = CommonUtils.dpToPx((float) iconBmap.getHeight());
			logoView.setLayoutParams(options);
		}
		MenuNode node = currentNode;
		titleView.setText(node.getTitle());
		String nodeType = node.getNodeType();
		List data = node.toDisplayList(this);
		int[] views = new int[] { AppUtils.getResourceId(this,"id","cust_icon"),
				AppUtils.getResourceId(this,"id","cust_name")};
		String[] keys = FormField.COLUMN_NAMES;
		
		// A data source "key=value" is added as a new entry at the current count, split at the
		// first '='. Example: "city=Paris" adds key "city" with value "Paris". The string must
		// contain '=', since indexOf would return -1.
		String query = node.getDataSource();
		if (query != null && query.length() != 0) {
			int pivot = query.indexOf("=");
			queries.setEntry(queries.getCount(), query.substring(0, pivot), query.substring(pivot + 1), false);
		}
		// Entries below this index belong to the screens before this one. onPause saves only that
		// range, and this form's fields start here.
		searchIndexBase = queries.getCount();
		NearbySearch near = NearbySearch.getInstance();
		near.setBaseUrl(ServiceConfig.getInstance().getTimestamp());
		// Kept per form and handed to the shared TransactionSearch at submit, as a sub-form
		// opened from here sets its own.
		postUrl = ServiceConfig.getInstance().getServerUrl();
		postMethod = "POST";
		if (nodeType.equals("node")) {
			View.inflate(this, AppUtils.getResourceId(this,"layout", "cust_node"), contentGroup);
			// This list holds the OAuth share context menu in onCreateContextMenu, and onDestroy
			// clears its adapter's drawable callbacks.
			listView = (ListView)findViewById(AppUtils.getResourceId(this,"id","cust_list"));
			registerForContextMenu(listView);
			PaneImageAdapter adapter = new PaneImageAdapter(this, data, AppUtils.getResourceId(this,"layout", "cust_node_list_item"), keys, views);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new PickerItemClickListener(this, keys));
		} else if (nodeType.equals("search") || nodeType.equals("transaction") || nodeType.equals("toolbar")) {
			ViewStub stub = (ViewStub)findViewById(AppUtils.getResourceId(this,"id","cust_stub"));
			stub.setLayoutResource(AppUtils.getResourceId(this, "layout", "cust_search"));
			((View)stub.getParent()).setVisibility(View.VISIBLE);
			scrollView = (ScrollView)stub.inflate();
			searchTable = (TableLayout) scrollView.findViewById(AppUtils.getResourceId(this,"id","cust_table"));
			Map fields = node.getChildren();
			Iterator iterator = fields.keySet().iterator();
			List pickerFields = new ArrayList();
			searchIndex = searchIndexBase;
			if (nodeType.equals("search")) {
				// A "search" node takes the first field slot for its scope, using the node's image
				// URL as the value.
				queries.setEntry(searchIndex++, "searchScope", node.getImageUrl(), false);
			}
			MenuNode secNode = null;
			while (iterator.hasNext()) {
				AppInfo child = (AppInfo)fields.get(iterator.next());
				String fieldType = child.getKey();
				String fieldKey = child.getText();
				if (fieldType.equals("toolbar")) {
					// A "toolbar" entry is swapped for the first field of the sub node chosen by
					// the caption of the node's first child. Example: caption "1" picks item 1.
					// That sub node's image URL becomes an extra scope entry. The iterator still
					// walks the original node's children.
					IndexedNode condition=(IndexedNode)node.getChildAt(0);
					secNode=(MenuNode)condition.getItem(Integer.parseInt(condition.getCaption()));
					child = (AppInfo)secNode.getChildAt(0);
					fieldType = child.getKey();
					fieldKey = child.getText();
					queries.setEntry(searchIndex++, "searchScope", secNode.getImageUrl(), false);
					node=secNode;
				}
				// Every field first takes the next index. Service-setup types (websearch,
				// appsearch, poisearch, appfile) are marked removed and hand the index back below,
				// so the remaining fields stay consecutive. Example: base 5, with scope at 5 and
				// keyword at 6; appfile takes 7 and releases it, and the next field gets 7.
				fieldIndexMap.put(fieldKey, searchIndex++);
				boolean removed = false;
				if (fieldType.equals("class") || fieldType.equals("para")){
					String value = ((ExtraParamItem)child).getCaption();
					// "@input" takes the next incoming value and removes it from the list. A
					// non-null stored formData value wins over both the caption and the input.
					if (value.equals("@input")) {
						value = nodeValues.get(0);
						nodeValues.remove(0);
					}
					if (!formData.isNull(fieldKey)) {
						value = formData.optString(fieldKey);
					}
					queries.setEntry(fieldIndexMap.get(fieldKey).intValue(), fieldKey, value, false);
				} else if (fieldType.equals("device")) {
					DeviceNode device = (DeviceNode)child;
					queries.setEntry(fieldIndexMap.get(fieldKey).intValue(), fieldKey, device.getTitle(), false);
				} else if(fieldType.equals("OAuth")){
					DeviceNode device = (DeviceNode)child;
					// The value comes from the application's profile cache, looked up by the
					// device title and then by field key. A missing value becomes "".
					String value = (String)((Map)((SPApp)getApplication()).getProfileCache().get(device.getTitle())).get(fieldKey);
					if(value==null)value="";
					queries.setEntry(fieldIndexMap.get(fieldKey).intValue(), fieldKey, value, false);
				} else if (fieldType.equals("websearch")) {
					removed = true;
				} else if (fieldType.equals("appsearch")) {
					NearbySearch nearbySearch = NearbySearch.getInstance();
					// Points the shared NearbySearch at this item's method URL and session id,
					// instead of adding a form field.
					nearbySearch.setBaseUrl(child==null?ServiceConfig.getInstance().getTimestamp():((MethodItem)child).getMethod());
					nearbySearch.setSessionId(child==null?null:((MethodItem)child).getValue());
					removed = true;
				} else if (fieldType.equals("poisearch")) {
					PoiSearch poiSearch = PoiSearch.getInstance();
					poiSearch.setBaseUrl(child==null?ServiceConfig.getInstance().getServiceList():((MethodItem)child).getMethod());
					poiSearch.setSessionId(child==null?null:((MethodItem)child).getValue());
					removed = true;
				} else if (fieldType.equals("appfile")) {
					String postSource = ((MethodItem)child).getMethod();
					// The method may hold several URLs joined by '@', and nodeCode picks one.
					// Example: "u0@u1" with nodeCode 1 posts to "u1".
					if(postSource.contains("@"))
						postSource = postSource.split("\\@")[nodeCode];
					postUrl = child==null?ServiceConfig.getInstance().getServerUrl():postSource;
					postMethod = child==null?null:((MethodItem)child).getValue();
					removed = true;
				} else {
					// Visible input fields start with an empty entry. An address field with no
					// stored value triggers the location lookup after the table is built.
					// pickerFields index i becomes table row i below.
					queries.setEntry(fieldIndexMap.get(fieldKey).intValue(), fieldKey, "", false);
					if (fieldType.equals("address") && formData.isNull(fieldKey)) addressRequired = true;
					if (fieldType.equals("pickernode")) {
						pickerNodeKeys.put(((FormNode)child).getPickerKey(), null);
					}
					pickerFields.add(child.toMapList(this));
				}
				if (removed) {
					fieldIndexMap.remove(fieldKey);
					searchIndex--;
				}
			}
			tableAdapter = new CustomFormAdapter(this, data, pickerFields);
			int count = tableAdapter.getItemCount();
			
			// Field i gets a header row with id 100 + i and a detail row with id 1000 + i, each
			// followed by a 2dp divider. Rows whose views are missing are skipped, but the ids
			// still follow i.
			for (int i=0; i<count; i++) {
				Map fieldInfo = (Map)((List)pickerFields.get(i)).get(0);
				String fieldKey = (String)fieldInfo.get(FormField.COLUMN_NAMES[0]);
				String fieldType = (String)fieldInfo.get(FormField.COLUMN_NAMES[1]);
				FormField extraInfo = currentNode.getChildByKey(fieldKey);
				View parent = tableAdapter.createItemView(i);
				View expand = tableAdapter.createChildView(i, 0);
				if (parent == null || expand == null) continue;

				View topLine = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
				View bottomLine = View.inflate(this, AppUtils.getResourceId(this, "layout", "cust_table_hor_line"), null);
				TableRow upRow = new TableRow(this);
				upRow.setId(100 + i);
				upRow.addView(parent);
				searchTable.addView(upRow);
				searchTable.addView(topLine);
				TableRow dnRow = new TableRow(this);
				dnRow.setId(1000 + i);
				dnRow.addView(expand);
				searchTable.addView(dnRow);
				searchTable.addView(bottomLine);
				// Posted tasks run after the rows are attached and laid out, so widths can be set
				// from the real sizes.
				parent.post(new FullWidthLayoutTask(this, parent));
				expand.post(new PaddedWidthLayoutTask(this, expand));
				
				ViewGroup.LayoutParams options = topLine.getLayoutParams();
        		options.width = ViewGroup.LayoutParams.FILL_PARENT;
        		options.height = CommonUtils.dpToPx(2.0F);
		        topLine.setLayoutParams(options);
		        
		        options = bottomLine.getLayoutParams();
		        options.width = ViewGroup.LayoutParams.FILL_PARENT;
		        options.height = CommonUtils.dpToPx(2.0F);
		        bottomLine.setLayoutParams(options);
		        
		        if (fieldType.equals("checkbox")) {
					ViewGroup group = (ViewGroup)expand;
					group.post(new ListHeightTask(this, group));
		        } 
		        if (fieldType.equals("picker") || fieldType.equals("datetime")) {
		        	ViewGroup group = (ViewGroup)expand.findViewById(AppUtils.getResourceId(this, "id", "cust_picker_group"));
		        	populatePicker(fieldType, group);
		        }
		        if (fieldType.equals("keyword") || fieldType.equals("description") || fieldType.equals("address")) {
		        	InputField mapNode = (InputField)extraInfo;
		        	EditText group = (EditText)expand.findViewById(AppUtils.getResourceId(this, "id", "cust_text_edit"));
		        	group.post(new EditHintTask(this, group, mapNode, fieldKey));
		        }
		        
		        if (fieldType.equals("poinode") || fieldType.equals("pickernode")) {
		        	ViewGroup group = (ViewGroup)expand.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_group"));
		        	group.post(new JsonListPopulateTask(this, group, fieldKey, fieldType));
		        }
			}
			
			// Starts a location-based address lookup with the progress bar of the address detail
			// row visible. PoiEditCallback receives the result for that row's text field.
			if (addressRequired) {
				AddressSearch addressSearch = AddressSearch.getInstance();
				AddressSearchRequester addressRequester = new AddressSearchRequester(this);
				TableRow row = (TableRow)searchTable.findViewById(addressRowIndex + 1000);
		        View group = row.getChildAt(0);
		        View progress = group.findViewById(AppUtils.getResourceId(this, "id", "progress_bar_small"));
		        EditText edit = (EditText)group.findViewById(AppUtils.getResourceId(this, "id", "cust_text_edit"));
		        addressRequester.setListener(new PoiEditCallback(this, addressRequester, addressSearch, edit, progress));
		        addressRequester.setLocationAndSearch(null, null, true);
		        progress.setVisibility(View.VISIBLE);
		        addressRequired = true;
			}
			TableRow lastRow = new TableRow(this);
			lastRow.addView(View.inflate(this, AppUtils.getResourceId(this,"layout","cust_search_list_footer"), null));
			searchTable.addView(lastRow);
			
			actionButton = (Button)searchTable.findViewById(AppUtils.getResourceId(this,"id","cust_submit"));
			// The submit handler receives the original children map, the finish flag, the node
			// type, and the toolbar sub node, which is null when no toolbar was met.
			actionButton.setOnClickListener(new SubmitClickListener(this, fields, direct, nodeType, secNode));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	void populatePicker(String type, ViewGroup group) {
		group.post(new WheelSetupTask(this, group, type));
	}
	
	protected void openServiceActivity() {
		startActivity(new Intent(this, ((SPApp)getApplication()).getActivityClass(3)));
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (((SPApp)getApplication()).isRapidClick()) {
			CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = searchManager.createDialog(id);
		if (dialog == null) dialog = helper.createDialog(id);
		if (dialog == null) {
			switch (id) {
			case 0: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle(getString(AppUtils.getResourceId(this,"string","form_mandatory_input")));
			    builder.setMessage(getString(AppUtils.getResourceId(this,"string","form_mandatory_message")));
			    builder.setCancelable(true);
			    builder.setPositiveButton(getString(android.R.string.ok), new CustomDialogCancelListener(this));
			    dialog = builder.create();
			    break;
			}
			case 1: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle(getString(AppUtils.getResourceId(this,"string","search_dial_response_title")));
			    builder.setMessage(getString(AppUtils.getResourceId(this,"string","search_dial_response_error")));
			    builder.setCancelable(true);
			    builder.setPositiveButton(getString(android.R.string.ok), new CustomExitDialogListener(this));
			    dialog = builder.create();
				break;
			}
			case version_expired:
			case no_demo_mode:
                dialog = super.onCreateDialog(id);
				break;
			// For no_service_response_no_location the superclass still runs, but its dialog is
			// discarded and buildDialog decides.
			case no_service_response_no_location:
				super.onCreateDialog(id);
				dialog = null;
				break;
			default:
				dialog = null;
				break;
			}
		}
		if (dialog == null) dialog = buildDialog(id, listView);
		return dialog;
	}
	
	@Override
	public boolean onDialogDone() {
		// Keeps the transaction message so that onPrepareDialog puts it into dialog 1, which is
		// shown next.
		upgradeMessage = TransactionSearch.getInstance().getMessage();
		showDialog(1);
		helper.clearListener();
		return false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		searchManager.prepareDialog(id, dialog);
		helper.prepareDialog(id, dialog);
		// Dialogs 0, 1 and version_expired get upgradeMessage each time they are shown, replacing
		// the message set in the builder.
		switch (id) {
	    case 0:
	    case 1:
	    case version_expired:
    		((AlertDialog)dialog).setMessage(upgradeMessage);
    		break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null)
            controller.start();
		// Sets the shared count back to this form's next free index. A form opened from here may
		// have changed it.
		if (searchIndex > 0) QueryParams.getInstance().setCount(searchIndex);
		AppUtils.startLocation(this);
		searchManager.restoreProgressDialog();
		helper.restoreProgressDialog();
		// Refreshes the favourites row title to "Name(count)", and sets the text only when the
		// title has changed.
		if (currentNodeId != null && favoriteView != null && Preferences.isEnabled(this, "pref_favorite_node") && mainServiceNode.hasNodeId()) {
			MenuNode parent = favoriteNode;
			List list = parent.toDisplayList(this);
			String newTitle = parent.getTitle() + (list==null?"(0)":("(" + String.valueOf(list.size()) + ")"));
			TextView name = (TextView) favoriteView.findViewById(AppUtils.getResourceId(this,"id","cust_name"));
			String currentTitle = name.getText().toString();
			if (!currentTitle.equals(newTitle)) {
				name.setText(newTitle);
				name.invalidate();
			}
		}
		handleLaunchState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller != null)
			 controller.stop();
		// Saves only the entries from before this form (0 to searchIndexBase - 1). onCreate reads
		// them back when the settings have to be reloaded.
		Preferences.setString(this, "pref_chain_state", QueryParams.getInstance().encodeRangeSeparated(0, searchIndexBase - 1));
		AppUtils.stopLocation(this);
		if (syncEnabled) {
			syncHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listView != null) {
			PaneImageAdapter adapter = (PaneImageAdapter)listView.getAdapter();
			CommonUtils.clearCallbacks(adapter.getDrawableCache());
		}
		NearbySearch near = NearbySearch.getInstance();
		near.setSearchLocation((GeoCoordinate)null, (String)null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These are the only values saved. onCreate reads this bundle instead of the intent
		// extras, so the other extras are not restored.
		outState.putString("mainid", mainServiceId);
		outState.putString("subid", subServiceId);
		outState.putStringArrayList("nodelist", nodeList);
		super.onSaveInstanceState(outState);
		searchManager.hideProgressDialog();
		helper.hideProgressDialog();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int id = v.getId();
		// On the node list, every OAuth item is first hidden and disabled. Only the Facebook item
		// is shown again, when the share type contains "FB".
		if (id == AppUtils.getResourceId(this,"id","cust_list")) {
			menu.setHeaderTitle(getString(AppUtils.getResourceId(this,"string","menu_oauth_title")));
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(AppUtils.getResourceId(this,"menu","oauth_menus"), menu);
	        int count = menu.size();
	        for (int i=0; i<count; i++) {
	        	MenuItem item2 = menu.getItem(i);
	        	item2.setVisible(false);
	        	item2.setEnabled(false);
	        }
	        String shareType = getShareType();
	        if (shareType != null && shareType.contains("FB")) {
	        	MenuItem item2 = menu.findItem(AppUtils.getResourceId(this,"id","menu_share_facebook"));
	        	item2.setVisible(true);
	        	item2.setEnabled(true);
	        }
		} else if (id == AppUtils.getResourceId(this, "id", "cust_poi_cover_edit")) {
			menu.setHeaderTitle(getString(AppUtils.getResourceId(this,"string","menu_poi_title")));
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(AppUtils.getResourceId(this,"menu","poi_edit_menus"), menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		int index;
		// The tag of the adapter's container picks the action. "poinode" sends the row tagged
		// "poi_in_editing" to the POI form with request code 4. "pickernode" disables and clicks
		// the add button.
		if (id == AppUtils.getResourceId(this,"id","menu_poi_edit")) {
			ViewGroup group = tableAdapter.getContainer();
			Object tag = group.getTag();
			String value = (tag == null? new Object() : tag).toString();
			if (value.equals("poinode")) {
				View editing = group.findViewWithTag("poi_in_editing");
				ViewGroup textArea = (ViewGroup)editing.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_text_area"));
				ArrayList<String> poiKeys = new ArrayList<String>();
				ArrayList poiValues = new ArrayList();
				Map attributes = (HashMap)textArea.getTag();
				index = poiAttributeKeys.length;
				// Keys and values are gathered in poiAttributeKeys order, which is the order
				// onCreate's code-1 path reads by position.
				for (int i=0; i<index; i++) {
					String key = poiAttributeKeys[i];
					poiKeys.add(key);
					poiValues.add(attributes.get(key));
				}
		        // The shared count is set to this form's end before the child form starts, so the
		        // child's entries follow this form's fields.
		        QueryParams.getInstance().setCount(searchIndex);
		        Intent i = new Intent(this, ((SPApp)getApplication()).getActivityClass(2));
				i.putExtra("nodetitle", group.getTag().toString());
				i.putExtra("nodepath", AppUtils.getResourceId(this,"raw","form_poi"));
				i.putExtra("nodecode", 1);
				i.putExtra("nodefinish", true);
				i.putStringArrayListExtra("nodeattribs", poiKeys);
				i.putStringArrayListExtra("nodevalues", poiValues);
				startActivityForResult(i, 4);
			} else if (value.equals("pickernode")) {
				group = (ViewGroup)group.getParent();
				Button button = (Button)group.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_add_btn"));
				button.setEnabled(false);
				button.performClick();
			}
		} else if (id == AppUtils.getResourceId(this,"id","menu_poi_delete")) {
			ViewGroup group = tableAdapter.getContainer();
			group.removeView(group.findViewWithTag("poi_in_editing"));
		}
		else
			super.onContextItemSelected(item);
		// Returns true for every item, including those passed to the superclass.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String body;
			Bundle extras;
			switch (requestCode) {
			case 2: {
				extras = data.getExtras();
				// The extras hold integer coordinates for GeoPoint, which takes microdegrees. They
				// are converted to a GeoCoordinate, and the address is written into the address
				// row's text field.
				int lat = extras.getInt("lat");
				int lng = extras.getInt("lng");
				GeoPoint p = new GeoPoint(lat, lng);
				
				poiLocation = GeoCoordinate.fromGeoPoint(p);
				addressText = extras.getString("address");
				locationSelected = true;
				
				TableRow row = (TableRow)searchTable.findViewById(addressRowIndex + 1000);
		        View child = row.getChildAt(0);
		        EditText edit = (EditText)child.findViewById(AppUtils.getResourceId(this, "id", "cust_text_edit"));
		        edit.setText(addressText);
				break;
			}
			case 3: {
				// A new POI from the child form is appended to the POI group as a fresh row.
				Map attributes = new HashMap();
				extras = data.getExtras();
				int total = poiAttributeKeys.length;
				for (int i=0; i<total; i++) {
					body = poiAttributeKeys[i];
					attributes.put(body, extras.getString(body));
				}
				ViewGroup group = (ViewGroup)searchTable.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_group"));
				addPoiItem(group, attributes);
				break;
			}
			case 4: {
				ViewGroup group = (ViewGroup)searchTable.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_group"));
				View parent = group.findViewWithTag("poi_in_editing");
				group = (ViewGroup)parent.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_text_area"));
				TextView name = (TextView) parent.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_name"));
				TextView details = (TextView) parent.findViewById(AppUtils.getResourceId(this, "id", "cust_poi_addr"));
				
				// Updates the edited row's tag map in place, so a later edit sends the new values,
				// and refreshes the name and address text.
				Map attributes = (HashMap)group.getTag();
				extras = data.getExtras();
				int count = poiAttributeKeys.length;
				for (int i=0; i<count; i++) {
					body = poiAttributeKeys[i];
					attributes.put(body, extras.getString(body));
				}
				name.setText((CharSequence)attributes.get(poiAttributeKeys[0]));
				details.setText((CharSequence)attributes.get(poiAttributeKeys[1]));
				break;
			}
			case 0:
			case 1: {
				String uri = null;
				
				Bitmap bitmap = null;
				Bitmap mask = null;
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				String stamp = format.format(new Date());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// For the camera, the small preview from the "data" extra is only a fallback. When
				// the full image file exists, it is decoded instead, and the file is deleted
				// afterwards. A gallery URI with no file path ends the case.
				if (requestCode == 0) {
					if (data != null) {
						extras = data.getExtras();
						if(extras != null) {
							Object bmap = extras.get("data");
							if (bmap != null) {
								bitmap = (Bitmap)bmap;
							}
						}
					}
					uri = AppUtils.tmpDir + File.separator + "_camera.jpg";
				} else {
					uri = getPathFromUri(data.getData());
					if (uri == null) break;
				}
				File imgFile = new File(uri);
				if (imgFile.exists()){
					try {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
						if (options.outHeight > 0 && options.outWidth > 0) {
							options.inJustDecodeBounds = false;
							// Finds the smallest sample size of at least 2 that fits both sides
							// within 640, then takes one step back. Example: 3000×2000 stops at 5
							// (600×400) and decodes with 4. 1000×800 stops at 2 and decodes with
							// 1, which is full size. The fit to 640 below does the final scaling.
							options.inSampleSize = 2;
							while (true) {
								if (options.outWidth / options.inSampleSize > 640 || options.outHeight / options.inSampleSize > 640) {
									options.inSampleSize++;
								} else {
									break;
								}
							}
							options.inSampleSize--;
							if (bitmap != null) {
								CommonUtils.recycleBitmap(bitmap);
								bitmap = null;
							}
							bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
						}
					} catch (Exception e) {}
					if(requestCode == 0) {
						imgFile.delete();
					}
				}
				if (bitmap != null) {
					try {
						// A scaled result that is a new bitmap replaces the old one, and the old
						// one is recycled. The photo is saved as "<prefix>_<id>.jpg" at quality
						// 90, with a version fitted to 100dp saved as "_t.jpg".
						mask = CommonUtils.scaleBitmapToFit(bitmap, 640);
						if (mask != bitmap) CommonUtils.recycleBitmap(bitmap);
						bitmap = mask;
						String photoName = photoPrefix + "_" + CommonUtils.nextId();
			            String path = AppUtils.tmpDir + File.separator + photoName + ".jpg";
						FileUtils.createDirectories(AppUtils.tmpDir);
			            FileUtils.saveBitmap(bitmap, path, 90);
			            mask = CommonUtils.scaleBitmapToFit(bitmap, CommonUtils.dpToPx(100.0F));
			            if (mask != bitmap) CommonUtils.recycleBitmap(bitmap);
			            bitmap = mask;
			            mask = null;
			            FileUtils.saveBitmap(bitmap, path.replace(".jpg", "_t.jpg"), 90);
			            CommonUtils.recycleBitmap(bitmap);
			            bitmap = null;
			            // The photo's file URI is recorded under its name, and the image field's
			            // detail row is rebuilt so it reflects the new photo.
			            photoUris.put(photoName, Uri.fromFile(new File(path)).toString());
			            
			            TableRow row = (TableRow)searchTable.findViewById(imageRowIndex + 1000);
					    row.removeView(row.getChildAt(0));
					    
					    System.gc();
					    row.addView(tableAdapter.createChildView(imageRowIndex, 0));
					} catch (IOException | OutOfMemoryError e) {
						Log.e(TAG, "Saving the photo failed", e);
						if (mask != bitmap) CommonUtils.recycleBitmap(mask);
						CommonUtils.recycleBitmap(bitmap);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
