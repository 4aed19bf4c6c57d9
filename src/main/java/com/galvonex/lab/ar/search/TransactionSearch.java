/*
 * Sends a transaction record identified by an id and a type, then reads the code and message from
 * the reply. TransactionRequester sets both ids and timeouts of 6000 on the shared instance before
 * attaching it. prepareRequest chooses between body and query encoding. getResultCode stores the
 * code and message, which getCode and getMessage return.
 */
package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;

import org.json.JSONObject;

public class TransactionSearch extends SearchRequest {
  @SuppressWarnings("unused")
  private static final String TAG = TransactionSearch.class.getSimpleName();
  
  static TransactionSearch INSTANCE = new TransactionSearch();
  
  int transactionId;
  int transactionType;
  
  private int code;
  private String message;
  
  private TransactionSearch() {
    JSONObject config = AppUtils.getInstance().getConfig();
    
    setCacheEnabled(config.optBoolean("post_transaction_cache_enabled"));
    setSessionId(config.optString("search_oauth_follows", null));
    setEncodeUrl(!config.optBoolean("nearby_search_not_chop_empty"));
    // Body mode is switched on here, but prepareRequest still uses query-style parameters when the
    // HTTP method is not POST.
    setPostBody(true);
  }
  
  public static TransactionSearch getInstance() {
    return INSTANCE;
  }
  
  @Override protected String getRootKey() { return "ResultSet"; }
  @Override protected int getStatusCode() { return 1; }
  @Override protected int getItemCount() { return 1; }
  
  @Override protected void prepareRequest(GeoCoordinate location) {
    String extraParams;
    
    // Body parameters are built only when the method is POST and body mode is on. Otherwise the
    // ids are sent as GET parameters.
    if ("POST".equals(getHttpMethod()) && isPostBody()) {
      extraParams = buildPostParams(transactionId, transactionType);
    }
    else {
      extraParams = buildGetParams(transactionId, transactionType);
    }
    
    setExtraParams(extraParams);
  }
  
  @Override protected int getResultCode() {
    // optInt and optString give 0 and "" when the keys are missing, so a reply without "code"
    // reads as code 0.
    code = getParsedJson().optInt("code");
    message = getParsedJson().optString("message");
    
    // When this config flag is set, codes 0 and -1 replace the server's message with localized
    // "success" and "fail" strings. Any other code keeps the server's text.
    if (AppUtils.getInstance().getConfig().optBoolean(
        "post_transaction_message_depends_on_return_code")) {
      switch (code) {
      case 0:
        message = getContext().getString(
            AppUtils.getResourceId(getContext(), "string", "success"));
        break;
      case -1:
        message = getContext().getString(
            AppUtils.getResourceId(getContext(), "string", "fail"));
        break;
      }
    }
    
    // The outcome is always -100, so the result reaches callers only through getCode and
    // getMessage.
    return -100;
  }
  
  @Override public JSONObject getItem(int i) { return null; }
  
  @Override protected int getRequestMessageId() {
    return AppUtils.getResourceId(getContext(), "string", "search_dial_transaction_request");
  }
  
  public int getCode() {
    return code;
  }
  
  public String getMessage() {
    return message;
  }
}
