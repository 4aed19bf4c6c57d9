/*
 * A SearchResult with no items, a 0,0 center, no sort key and a page size of 0, plus one raw node
 * that refresh also updates.
 */
package com.galvonex.lab.ar.data;

import com.google.android.maps.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleResult extends SearchResult {
	private JSONObject raw;
	private String label;
	
	protected SingleResult() {
		super(new JSONArray(), new GeoPoint(0, 0), null, false, false, 0);
	}

	@Override
	public void refresh(boolean isUpdateAzimuth, boolean isUpdateDistance, boolean isSort) {
		super.refresh(isUpdateAzimuth, isUpdateDistance, isSort);
		JSONArray sub = new JSONArray();
		sub.put(raw);
		// With sorting off, process edits raw in place, so its return value is not needed.
		SearchResult.process(sub, this.getCenter(), this.getSortKey(), isUpdateAzimuth, isUpdateDistance, false, true);
	}
	
	public String getLabel() {
		return label;
	}

	public JSONObject getRaw() {
		return raw;
	}

}
