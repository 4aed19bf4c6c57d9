/*
 * Orders JSONObject rows by their distance from a fixed origin, reading coordinates from keys "la"
 * and "lo" and measuring with CommonUtils.distanceBetween. PlaceDao sorts favorite rows with it so
 * the nearest come first.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.map.GeoCoordinate;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class DistanceComparator implements Comparator {

	final PlaceDao dao;
    final GeoCoordinate origin;
    
    DistanceComparator(PlaceDao DAO, GeoCoordinate orgn) {
    	dao = DAO;
        origin = orgn;
    }
    
    public int compareByDistance(JSONObject jsonObj0, JSONObject jsonObj1) {
        // Rows without usable coordinates sort after all others.
        return Double.compare(distanceOf(jsonObj0), distanceOf(jsonObj1));
    }

	/**
	 * The distance is recomputed on every comparison rather than cached per row.
	 */
	private double distanceOf(JSONObject row) {
		try {
			GeoCoordinate dest = new GeoCoordinate(row.getDouble("la"), row.getDouble("lo"));
			return com.galvonex.lab.ar.util.CommonUtils.distanceBetween(origin, dest);
		} catch (JSONException e) {
			return Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDistance((JSONObject) lhs, (JSONObject) rhs);
	}

}
