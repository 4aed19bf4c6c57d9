/*
 * Orders integer indices into a SearchResult's items by each indexed item's numeric sortKey value,
 * so the indices can be sorted without moving the items.
 */
package com.galvonex.lab.ar.data;

import java.util.Comparator;

import org.json.JSONObject;

class DistanceComparator implements Comparator {
	final SearchResult result;
	
	DistanceComparator(SearchResult searchresult) {
		result = searchresult;
	}
	
	/**
	 * Returns 0 when either index holds no JSON object, which leaves such pairs unordered.
	 */
	public int compareByDistance(Integer lhsIndex, Integer rhsIndex) {
		JSONObject lhs = result.items.optJSONObject(lhsIndex);
		JSONObject rhs = result.items.optJSONObject(rhsIndex);
		if(lhs!=null&&rhs!=null){
			return Double.compare(lhs.optDouble(result.sortKey), rhs.optDouble(result.sortKey));
		}
		else return 0;
	}
	
	@Override
	public int compare(Object p1, Object p2) {
		return compareByDistance((Integer)p1, (Integer)p2);
	}
}
