/*
 * Runs a search for places around a location, builds its query from the app config and
 * preferences, and saves each response so restoreState can rebuild it later. The constructor
 * configures the lazily created instance from the app config. prepareRequest adds location, paging
 * and other parameters and then saves the request location. getResultCode stores the response
 * text, label and transient location in preferences. When the config asks for it, getResultCode
 * also computes distance and bearing for each item, sorts the items by distance, trims them to the
 * requested amount and rewrites "tR" and "Result". getPage and getPageCount then split the results
 * into pages of ten.
 */
package com.galvonex.lab.ar.search;

import android.content.Context;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbySearch extends PagedSearch {
  private static final String TAG = NearbySearch.class.getSimpleName();
  
  protected int amount;
  private float radius;
  
  private int selectedIndex;
  
  /**
   * This stays null until the first getInstance call creates it.
   */
  protected static NearbySearch INSTANCE;
  
  protected NearbySearch() {
    JSONObject config = AppUtils.getInstance().getConfig();
    
    // Each boolean flag is applied inverted, so an absent config key, which optBoolean reads as
    // false, means location required, URL encoding on and bounds checking on.
    setLocationRequired(
        !config.optBoolean("nearby_search_location_not_required"));
    setCacheEnabled(config.optBoolean("nearby_search_cache_enabled"));
    setSessionId(config.optString("search_oauth_follows", null));
    setEncodeUrl(!config.optBoolean("nearby_search_not_chop_empty"));
    
    setCheckBounds(!config.optBoolean("nearby_search_location_not_restricted"));
    
    // optString returns "" when the key is absent, and in that case "sv" is sent empty.
    pageToken = config.optString("nearby_search_apply_version");
  }
  
  public static NearbySearch getInstance() {
    if (INSTANCE == null)
      INSTANCE = new NearbySearch();
    return INSTANCE;
  }
  
  /**
   * Returns null when no results are held. Page 0 returns every item, and page n of 1 or more
   * covers items (n-1)*10 up to n*10-1. For example, with 25 items page 2 gives items 10 to 19 and
   * page 3 gives items 20 to 24.
   */
  public List getPage(int pageIndex) throws JSONException {
    JSONArray parsedArray = getResults();
    
    if (parsedArray == null)
      return null;
    
    List result = new ArrayList();
    
    int startItem = (pageIndex == 0 ? 0 : pageIndex - 1) * 10;
    int endItem = (pageIndex == 0 ? parsedArray.length() :
        Math.min(startItem + 10, parsedArray.length()));
    String[] keys = PagedSearch.searchKeys;
    
    for (int i = startItem; i < endItem; i++) {
      Map current = new HashMap();
      JSONObject jsonItem = parsedArray.getJSONObject(i);
      
      current.put(keys[0], String.valueOf(i));
      current.put(keys[1], jsonItem.getString("u1"));
      current.put(keys[2], jsonItem.getString("ad"));
      
      // optDouble returns NaN when "d" is missing or not numeric, and then the text form is used
      // instead. In that text, a literal backslash-n becomes a newline, and "%" is doubled so that
      // String.format turns it back into a single "%".
      double dobDistance = jsonItem.optDouble("d");
      
      if (Double.isNaN(dobDistance)) {
        String distance = String.format(jsonItem.getString("d").replace("\\n", "\n")
            .replace("%", "%%"));
        current.put(keys[3], distance);
      }
      else {
        // A numeric distance is rounded to the nearest whole number before formatting, so 12.5
        // becomes 13.
        String distance = CommonUtils.formatDistance((int) (dobDistance + 0.5));
        current.put(keys[3], distance);
      }
      
      result.add(current);
    }
    
    return result;
  }
  
  /**
   * The status code is taken as the total item count. For example, 25 gives ceil(2.5) = 3 pages,
   * and 0 gives 0 pages.
   */
  public int getPageCount() {
    int count = getStatusCode();
    return (int) Math.ceil(count / 10.0);
  }
  
  /**
   * The selection is saved to preferences so that restoreState can bring it back.
   */
  public void setSelectedIndex(int selectedItemIndex) {
    Preferences.setInt(getContext(), "pref_ns_selected_index", selectedItemIndex);
    selectedIndex = selectedItemIndex;
  }
  
  public int getSelectedIndex() {
    return selectedIndex;
  }
  
  /**
   * Reads back what prepareRequest and getResultCode stored. The saved location must be in
   * "lat,lon" form. The transient location and its note are applied only when the stored string is
   * non-empty.
   */
  public void restoreState() {
    Context context = getContext();
    String result = Preferences.getString(context, "pref_ns_result");
    String location = Preferences.getString(context, "pref_ns_location");
    String transientNote = Preferences.getString(context, "pref_ns_transient_note");
    
    // The stored location type is read but not applied.
    Preferences.getInt(context, "pref_ns_location_type");
    selectedIndex = Preferences.getInt(context, "pref_ns_selected_index");
    
    loadResponse(result);
    
    String[] coords = location.split(",");
    setLocation(new GeoCoordinate(Double.valueOf(coords[0]).doubleValue(),
        Double.valueOf(coords[1]).doubleValue()));
    
    String transientLocation = Preferences.getString(context, "pref_ns_transient_location");
    
    if (transientLocation != null && transientLocation.length() > 0) {
      String[] transientCoords = transientLocation.split(",");
      setSearchLocation(new GeoCoordinate(Double.valueOf(transientCoords[0]).doubleValue(),
          Double.valueOf(transientCoords[1]).doubleValue()), transientNote);
    }
  }
  
  /**
   * An amount of 0 or less makes prepareRequest fall back to the "pref_search_amount" preference.
   */
  public void setRadiusAndAmount(float radius, int amount) {
    this.radius = radius;
    this.amount = amount;
  }
  
  @Override protected void prepareRequest(GeoCoordinate location) {
    // The id taken here is held until the query has been built and is then passed to
    // releaseRequest. Each addParam call draws a further id of its own.
    int id = nextRequestId();
    Context context = getContext();
    
    // Add the location paramters.
    addParam(nextRequestId(), "lat", String.valueOf(location.latitude), false);
    addParam(nextRequestId(), "longt", String.valueOf(location.longitude), false);
    
    // Add the paging parameters.
    addParam(nextRequestId(), "page", "1", false);
    addParam(nextRequestId(), pageSizeParam, String.valueOf((amount > 0 ? amount :
        Preferences.getInt(context, "pref_search_amount"))), false);
    
    // Add the rest of the parameters.
    addParam(nextRequestId(), "style", "2", false);
    addParam(nextRequestId(), "sv", pageToken, false);
    
    if (!AppUtils.getInstance().getConfig().optBoolean("search_without_language_param"))
      addParam(nextRequestId(), "lang", AppUtils.systemLocale, false);
    
    // The API key is added only while it is set, and NearbySearchRequester clears it on retry.
    String apiKey = getApiKey();
    if (apiKey != null) {
      addQuery(apiKey, true, false);
    }
    
    // Prepare the request URL parameters.
    setExtraParams(buildQuery());
    
    releaseRequest(id);
    
    // Saved after the query is set, in the "lat,lon" form that restoreState splits on the comma.
    Preferences.setString(getContext(), "pref_ns_location",
        location.latitude + "," + location.longitude);
  }
  
  /**
   * A null nodeId stores only the scope "N" and leaves any earlier node id in preferences. A null
   * scope passed with a nodeId is stored as "N".
   */
  public void setNodeId(String nodeId, String scope) {
    if (nodeId != null) {
      if (scope == null)
        scope = "N";
      
      Preferences.setString(getContext(), "pref_ns_node_id", nodeId);
      Preferences.setString(getContext(), "pref_ns_scope", scope);
    }
    else {
      Preferences.setString(getContext(), "pref_ns_scope", "N");
    }
  }
  
  @Override protected int getResultCode() {
    Preferences.setString(getContext(), "pref_ns_result", getResponseText());
    Preferences.setInt(getContext(), "pref_ns_location_type", getLocateType());
    Preferences.setString(getContext(), "pref_ns_transient_note",
        getLocationLabel());
    
    GeoCoordinate transientLocation = getSearchLocation();
    
    // An empty string stands for no transient location, and restoreState skips it.
    Preferences.setString(getContext(), "pref_ns_transient_location",
        (transientLocation == null ? "" :
          transientLocation.latitude + "," + transientLocation.longitude));
    
    // Calculate the distance and bearing here
    if (AppUtils.getInstance().getConfig().optBoolean(
          "nearby_search_post_calculate_data")) {
      
      JSONArray json = getResults();
      // Without parsed results the post-calculation stops here, and the outcome is still -100.
      if (json == null)
        return -100;
      int jsonLength = json.length();
      
      GeoCoordinate location = getLocation();
      List sorted = new ArrayList();
      
      for (int i = 0; i < jsonLength; i++) {
        // Entries that are not JSON objects are dropped from the rewritten results.
        JSONObject item = json.optJSONObject(i);
        
        if (item != null) {
          GeoCoordinate coord = new GeoCoordinate(
              item.optDouble("la"), item.optDouble("lo"));
          // The distance is truncated to an int and written as "d", and the bearing is written as
          // "aa", replacing any values sent by the server.
          int distance = (int) CommonUtils.distanceBetween(location, coord);
          double bearing = CommonUtils.bearingBetween(location.getPoint(), coord.getPoint());
          
          try {
            item.put("d", distance);
            item.put("aa", bearing);
          }
          catch (JSONException e) { }
          
          sorted.add(item);
        }
      }
      
      Collections.sort(sorted, new DistanceComparator(this, location));
      
      try {
        int itemCount = sorted.size();
        // An amount of 0 falls back to the preference, and a target of 0 or less keeps every item.
        // For example, 30 items with a target of 20 keep the nearest 20.
        int targetAmount = (amount == 0 ?
            Preferences.getInt(getContext(), "pref_search_amount") : amount);
        
        if (targetAmount > 0 && itemCount > targetAmount)
          sorted = sorted.subList(0, targetAmount);
        
        // "tR" is set to the number of items kept, so it matches the trimmed "Result" array
        // written next.
        getParsedJson().put("tR", sorted.size());
        
        getParsedJson().put("Result", new JSONArray(sorted));
      }
      catch (JSONException e) { }
    }
    
    // The outcome is always -100, whether or not the post-calculation ran.
    return -100;
  }
}
