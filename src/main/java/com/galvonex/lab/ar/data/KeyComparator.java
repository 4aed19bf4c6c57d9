/*
 * Orders JSON objects ascending by the numeric value stored under one key. A missing or
 * non-numeric value reads as NaN, which Double.compare places after every number.
 */
package com.galvonex.lab.ar.data;

import java.util.Comparator;

import org.json.JSONObject;

final class KeyComparator implements Comparator {
	final String key;

	KeyComparator(String key) {
		this.key = key;
	}

	public int compareByKey(JSONObject lhs, JSONObject rhs) {
		return Double.compare(lhs.optDouble(key), rhs.optDouble(key));
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareByKey((JSONObject)p1, (JSONObject)p2);
	}
}
