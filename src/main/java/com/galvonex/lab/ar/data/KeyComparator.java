package com.galvonex.lab.ar.data;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders JSON nodes by the numeric value under key. Nodes without it read as NaN, which
 * Double.compare places after all numbers.
 */
final class KeyComparator implements Comparator {
	final String key;

	KeyComparator(String p1) {
		key = p1;
	}

	public int compareByKey(JSONObject p1, JSONObject p2) {
		return Double.compare(p1.optDouble(key), p2.optDouble(key));
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareByKey((JSONObject)p1, (JSONObject)p2);
	}
}
