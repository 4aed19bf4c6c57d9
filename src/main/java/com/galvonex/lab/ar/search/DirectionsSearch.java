/*
 * Fetches a route from a URL set by the caller and parses the response text as KML into a KmlData,
 * which getResult returns. DirectionsRequester writes url on the shared instance before attaching
 * it. getBaseUrl returns that url unchanged, and prepareRequest adds nothing to it. Responses may
 * be reused, because the constructor turns caching on.
 */
package com.galvonex.lab.ar.search;

import android.text.TextUtils;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.map.KmlData;
import com.galvonex.lab.ar.map.KmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DirectionsSearch extends SearchRequest {
  private static final String TAG = DirectionsSearch.class.getSimpleName();
  
  static DirectionsSearch INSTANCE = new DirectionsSearch();
  
  private KmlData result;
  
  /**
   * This is the default base URL, and DirectionsRequester replaces it before each request.
   */
  String url = "http://maps.google.com/maps/api/directions/json?";
  
  private DirectionsSearch() {
    setUseCache(true);
  }
  
  public static DirectionsSearch getInstance() {
    return INSTANCE;
  }
  
  @Override protected String getRootKey() { return null; }
  @Override protected String getBaseUrl() { return url; }
  @Override protected int getStatusCode() { return 1; }
  @Override protected int getItemCount() { return 1; }
  
  @Override protected void prepareRequest(GeoCoordinate location) { }
  
  @Override protected int getResultCode() {
    String response = getResponseText();
    // An empty response skips parsing, so result keeps whatever it held before.
    InputStream kmlData = (TextUtils.equals(response, "") ?
        null : new ByteArrayInputStream(response.getBytes()));
    
    if (kmlData != null) {
      result = KmlUtils.parseKml(kmlData);
      
      try { kmlData.close(); }
      catch (IOException e) { }
      
      // A parse that yields no placemarks counts as outcome 10003, while one or more placemarks
      // give -100.
      return (result.placemarks.length == 0 ? 10003 : -100);
    }
    else {
      return 10003;
    }
  }
  
  public KmlData getResult() {
    return result;
  }
  
  @Override public JSONObject getItem(int i) { return null; }
}
