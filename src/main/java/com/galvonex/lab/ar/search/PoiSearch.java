/*
 * Fetches details for a selected point of interest and saves the raw response so that restoreState
 * can reload it. The constructor configures the shared instance from the app config.
 * PoiSearchRequester sets resultIndex before attaching a request, and getBaseUrl uses that index
 * to pick one URL from a table packed into the configured base URL. prepareRequest builds the
 * query from earlier request ids plus the detail, version and optional language parameters.
 */
package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.prefs.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PoiSearch extends PagedSearch {
  private static final String TAG = PoiSearch.class.getSimpleName();
  
  /**
   * These column names fall back to "value" and "edit_form" when the config key is empty or
   * absent. They are computed once, when the class loads.
   */
  public static final String VALUE_COLUMN = AppUtils.getInstance().getConfig().
      optString("result_columns_poi_points_value").length() == 0 ? "value" : AppUtils.
      getInstance().getConfig().optString("result_columns_poi_points_value");
  public static final String EDIT_FORM_COLUMN = AppUtils.getInstance().getConfig().
      optString("result_columns_poi_edit_form").length() == 0 ? "edit_form" : AppUtils.
      getInstance().getConfig().optString("result_columns_poi_edit_form");
  public static final boolean withLanguageParam = !AppUtils.getInstance().getConfig().
      optBoolean("poi_more_without_language_param");
  
  /**
   * PoiSearchRequester sets this before each request, and getBaseUrl uses it to choose the URL.
   */
  int resultIndex;
  
  static PoiSearch INSTANCE = new PoiSearch();
  
  public PoiSearch() {
    JSONObject config = AppUtils.getInstance().getConfig();
    
    setCacheEnabled(config.optBoolean("poi_search_cache_enabled"));
    setSessionId(config.optString("search_oauth_follows", null));
    setEncodeUrl(!config.optBoolean("poi_search_not_chop_empty"));
    
    setCheckBounds(!config.optBoolean("poi_search_location_not_restricted"));
    
    pageToken = config.optString("nearby_search_apply_version");
  }
  
  /**
   * The index is ignored, and every caller gets the same instance.
   */
  public static PoiSearch getInstance(int index) {
    return INSTANCE;
  }
  
  public static PoiSearch getInstance() {
    return INSTANCE;
  }
  
  @Override protected void prepareRequest(GeoCoordinate location) {
    int reqId = nextRequestId();
    
    String q = String.format("&q=detail");
    String sv = String.format("&%s=%s", "sv", pageToken);
    String lang = (AppUtils.getInstance().getConfig().optBoolean(
        "search_without_language_param") ? "" : String.format("&%s=%s", "lang",
            AppUtils.systemLocale));
    
    // Joins request ids 0, 1 and 2 with the three ids just below the newly drawn reqId. For
    // example, a reqId of 10 gives 0, 1, 2, 9, 8 and 7.
    setExtraParams(joinRequestIds(new int[] { 0, 1, 2, reqId - 1, reqId - 2, reqId - 3 }) +
        q  + sv + lang);
  }
  
  /**
   * A base URL containing "$" is read as entries separated by "@", each in the form "key$url". The
   * entry whose key equals resultIndex is returned, or null if there is none. For example,
   * "0$A@1$B" with index 1 gives "B".
   */
  @Override public String getBaseUrl() {
    String url = super.getBaseUrl();
    
    if (url != null && url.contains("$")) {
      Map table = new HashMap();
      String[] data = url.split("\\@");
      
      for (String i : data) {
        String[] ii = i.split("\\$");
        
        table.put(ii[0], ii[1]);
      }
      
      url = (String) table.get(String.valueOf(resultIndex));
    }
    
    return url;
  }
  
  /**
   * Only the raw response is saved, and the outcome is always -100.
   */
  @Override protected int getResultCode() {
    Preferences.setString(getContext(), "pref_ps_result", getResponseText());
    
    return -100;
  }
  
  public void restoreState() {
    loadResponse(Preferences.getString(getContext(), "pref_ps_result"));
  }
}
