package com.galvonex.lab.ar.data;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Sorts item indices by each item's sortKey value. Indices with no JSON object there compare as
 * equal.
 */
class DistanceComparator implements Comparator {
	final SearchResult result;
	
	DistanceComparator(SearchResult searchresult) {
		result = searchresult;
	}
	
	public int compareByDistance(Integer p1, Integer p2) {
		JSONObject ro1 = result.items.optJSONObject(p1);
		JSONObject ro2 = result.items.optJSONObject(p2);
		if(ro1!=null&&ro2!=null){
			return Double.compare(ro1.optDouble(result.sortKey), ro2.optDouble(result.sortKey));
		}
		else return 0;
	}
	
	@Override
	public int compare(Object p1, Object p2) {
		return compareByDistance((Integer)p1, (Integer)p2);
	}
}
