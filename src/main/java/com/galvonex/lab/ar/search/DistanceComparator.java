/*
 * Orders JSON result items by distance from a fixed origin, reading each item's "la" and "lo"
 * coordinates, so that NearbySearch can sort its results nearest first.
 */
package com.galvonex.lab.ar.search;

import java.util.Comparator;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DistanceComparator implements Comparator {
  final NearbySearch outer;
  final GeoCoordinate origin;
  
  DistanceComparator(NearbySearch outer, GeoCoordinate origin) {
    this.outer = outer;
    this.origin = origin;
  }
  
  public int compareByDistance(JSONObject lhs, JSONObject rhs) {
    int ret = 0;
    
    // Items that lack numeric coordinates sort after all others.
    ret = Double.compare(distanceOf(lhs), distanceOf(rhs));
    
    return ret;
  }
  
  /**
   * A missing or non-numeric "la" or "lo" throws a JSONException, which maps to positive infinity.
   * Double.compare then treats two such items as equal to each other.
   */
  private double distanceOf(JSONObject item) {
    try {
      return CommonUtils.distanceBetween(origin, new GeoCoordinate(
          item.getDouble("la"), item.getDouble("lo")));
    }
    catch (JSONException e) {
      return Double.POSITIVE_INFINITY;
    }
  }
  
  @Override public int compare(Object lhs, Object rhs) {
    return compareByDistance((JSONObject) lhs, (JSONObject) rhs);
  }
}
