package com.galvonex.lab.ar.search;

import java.util.Comparator;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders search items nearest first from origin, using their "la" and "lo" coordinates.
 */
class DistanceComparator implements Comparator {
  final NearbySearch outer;
  final GeoCoordinate origin;
  
  DistanceComparator(NearbySearch outer, GeoCoordinate origin) {
    this.outer = outer;
    this.origin = origin;
  }
  
  public int compareByDistance(JSONObject lhs, JSONObject rhs) {
    int ret = 0;
    
    // When either item lacks numeric coordinates, the pair compares as equal.
    try {
      ret = Double.compare(CommonUtils.distanceBetween(origin, new GeoCoordinate(
          lhs.getDouble("la"), lhs.getDouble("lo"))), CommonUtils.distanceBetween(origin,
          new GeoCoordinate(rhs.getDouble("la"), rhs.getDouble("lo")))); 
    }
    catch (JSONException e) { }
    
    return ret;
  }
  
  @Override public int compare(Object lhs, Object rhs) {
    return compareByDistance((JSONObject) lhs, (JSONObject) rhs);
  }
}
