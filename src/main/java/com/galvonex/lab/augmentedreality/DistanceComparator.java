package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.map.GeoCoordinate;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders JSON rows by distance from origin, nearest first. getDouble also parses the quoted la and
 * lo strings.
 */
class DistanceComparator implements Comparator {

	final PlaceDao dao;
    final GeoCoordinate origin;
    
    DistanceComparator(PlaceDao DAO, GeoCoordinate orgn) {
    	dao = DAO;
        origin = orgn;
    }
    
    public int compareByDistance(JSONObject jsonObj0, JSONObject jsonObj1) {
        int result = 0;
            
        try {
			GeoCoordinate dest0 = new GeoCoordinate(jsonObj0.getDouble("la"), jsonObj0.getDouble("lo"));
	    	GeoCoordinate dest1 = new GeoCoordinate(jsonObj1.getDouble("la"), jsonObj1.getDouble("lo"));
			double dist0 = com.galvonex.lab.ar.util.CommonUtils.distanceBetween(origin, dest0);
	    	double dist1 = com.galvonex.lab.ar.util.CommonUtils.distanceBetween(origin, dest1);
	    	
	    	result = Double.compare(dist0, dist1);
		} catch (JSONException e) {
			// rows without usable coordinates sort after all others
			result = Boolean.compare(!hasCoords(jsonObj0), !hasCoords(jsonObj1));
		}
        
        return result;
    }

	private static boolean hasCoords(JSONObject row) {
		try {
			row.getDouble("la");
			row.getDouble("lo");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDistance((JSONObject) lhs, (JSONObject) rhs);
	}

}
