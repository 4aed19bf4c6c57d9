/*
 * Sends a one-shot feedback report built from four fields that DialFeedbackRequester sets on the
 * shared instance just before attaching it. prepareRequest folds those fields into the query
 * string, and the reply's "r" value decides the outcome code. Replies carry no items, so getItem
 * returns null and the item count is fixed at one.
 */
package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;

import org.json.JSONException;
import org.json.JSONObject;

public class DialFeedbackSearch extends SearchRequest {
  @SuppressWarnings("unused")
  private static final String TAG = DialFeedbackSearch.class.getSimpleName();
  
  static DialFeedbackSearch INSTANCE = new DialFeedbackSearch();
  
  int originArea;
  String seq;
  String state;
  String source;
  
  private DialFeedbackSearch() { }
  
  public static DialFeedbackSearch getInstance() {
    return INSTANCE;
  }
  
  /**
   * A missing or non-integer "r" gives 0, which getResultCode treats as outcome 100.
   */
  private int getResponseCode() {
    int ret = 0;
    
    try { ret = getParsedJson().getInt("r"); }
    catch (JSONException e) { }
    
    return ret;
  }
  
  @Override protected String getRootKey() { return "ResultSet"; }
  @Override protected int getStatusCode() { return 1; }
  @Override protected int getItemCount() { return 1; }
  
  @Override protected void prepareRequest(GeoCoordinate location) {
    // seq, state and source are inserted exactly as given, and a null one appears as the text
    // "null".
    String q = String.format("%s=%d&%s=%s&%s=%s&%s=%s&q=error",
        "origarea", originArea, "seq", seq, "state", state, "source", source);
    
    setExtraParams(q);
  }
  
  @Override protected int getResultCode() {
    // Only reply value 1 changes the outcome, to 10002. Every other value, including the default
    // 0, leaves it at 100.
    int resultCode = 100;
    
    switch (getResponseCode()) {
    case 1:
      resultCode =  10002;
      break;
    default:
      break;
    }
    
    return resultCode;
  }
  
  @Override public JSONObject getItem(int i) { return null; }
  
  @Override protected int getDefaultErrorStringId(int which) {
    int ret;
    
    switch (which) {
    case 10003:
      ret = AppUtils.getResourceId(getContext(), "string", "search_dial_feedback_response_failed");
      break;
    default:
      ret = AppUtils.getResourceId(getContext(), "string", "search_dial_feedback_response_failed");
    }
    
    return ret;
  }
  
  @Override protected int getRequestMessageId() {
    return AppUtils.getResourceId(getContext(), "string", "search_dial_feedback_request");
  }
}
