/*
 * Sends one address lookup, either forward from a text address or reverse from coordinates, and
 * reads fields from the parsed JSON reply. AddressSearchRequester writes storedLocation and
 * address on the shared instance before attaching it, so prepareRequest has to run after those
 * writes. getMissingFlags reports which of the two are null. Reply fields are read on demand from
 * getParsedJson, and getResultCode maps the reply's code to the outcome codes that
 * getDefaultErrorStringId turns into messages.
 */
package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Single shared instance whose address and storedLocation are set by AddressSearchRequester right
 * before each request.
 */
public class AddressSearch extends SearchRequest {
  @SuppressWarnings("unused")
  private static final String TAG = AddressSearch.class.getSimpleName();
  
  static AddressSearch INSTANCE = new AddressSearch();
  
  private AddressSearch() { }
  
  public static AddressSearch getInstance() {
    return INSTANCE;
  }
  
  /**
   * Any exception while reading, such as a missing key or a value that is not a string, is
   * swallowed and gives an empty string.
   */
  private String getStringOrEmpty(String key) {
    String ret = "";
    
    try { ret = getParsedJson().getString(key); }
    catch (Exception e) { }
    
    return ret;
  }
  
  public String getRoad() { return getStringOrEmpty("road"); }
  public String getAddress() { return getStringOrEmpty("address"); }
  public String getLat() { return getStringOrEmpty("lat"); }
  public String getLongitude() { return getStringOrEmpty("longt"); }
  public int getResponseCode() { return Integer.parseInt(getStringOrEmpty("code")); }
  public String getTown() { return getStringOrEmpty("town"); }
  
  GeoCoordinate storedLocation;
  String address;
  
  /**
   * Bit 0x01 marks a missing location and bit 0x02 a missing address, so with both null the result
   * is 0x03.
   */
  public int getMissingFlags() {
    return 0 |
        (storedLocation == null ? 0x01 : 0) |
        (address == null ? 0x02 : 0);
  }
  
  @Override protected String getRootKey() { return "ResultSet"; }
  @Override protected int getStatusCode() { return 1; }
  @Override protected int getItemCount() { return 1; }
  
  @Override protected void prepareRequest(GeoCoordinate location) {
    String q = null;
    
    // A text address takes priority, and when it is set the coordinates are not used at all.
    if (address != null) {
      q = String.format("%s=%s&q=address", "aaddress", address);
    }
    else {
      // A stored location overrides the location the caller passed in.
      if (storedLocation != null) {
        location = storedLocation;
      }
      
      // Locale.US keeps the decimal separator a period, and %f gives six decimals, so a latitude
      // of 35.5 is sent as "35.500000" and not "35,500000".
      q = String.format(Locale.US, "%s=%f&%s=%f&q=address", "alat", location.latitude,
          "alongt", location.longitude);
    }
    
    setExtraParams(q);
  }
  
  @Override protected int getResultCode() {
    int resultCode;
    
    // Reply codes 0 and 99 become 100, which getDefaultErrorStringId shows as a location-not-found
    // message. Codes 1 to 3 become 10002, and any other code becomes 10003.
    switch (getResponseCode()) {
    case 0:
    case 99:
      resultCode = 100;
      break;
    case 1:
    case 2:
    case 3:
      resultCode =  10002;
      break;
    default:
      resultCode = 10003;
    }
    
    return resultCode;
  }
  
  @Override public JSONObject getItem(int i) { return null; }
  
  @Override protected int getDefaultErrorStringId(int which) {
    int ret;
    
    switch (which) {
    case 100:
      ret = AppUtils.getResourceId(getContext(), "string", "search_dial_response_loc_not_found");
      break;
    default:
      ret = AppUtils.getResourceId(getContext(), "string", "search_dial_response_failed");
    }
    
    return ret;
  }
}
