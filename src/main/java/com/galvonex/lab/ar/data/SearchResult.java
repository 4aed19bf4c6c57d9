/*
 * Keeps JSON nodes that carry "la"/"lo" coordinates, along with a center, a page size and a sort
 * key. process writes each node's distance "d" and bearing "aa" from the center and can sort the
 * nodes ascending by the key. refresh reruns process on the stored items, and sortList orders item
 * indices by the same key.
 */
package com.galvonex.lab.ar.data;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.util.CommonUtils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends ResultBase {
	private static final String TAG = SearchResult.class.getSimpleName();
	
	JSONArray items;
	private GeoPoint center;
	private int pageSize;
	String sortKey = null;
	public SearchResult(JSONArray inItems, GeoPoint inCenter, String key,boolean isNeedUpdate,boolean removeIds, int pageSize) {
		super();
		// The fourth and fifth arguments become updateAzimuth and updateDistance, sorting is on,
		// and _rid is stamped on each node.
		this.items = process(inItems, inCenter, key, isNeedUpdate, removeIds, true, false);
		this.center = inCenter;
		this.pageSize = pageSize;
		this.sortKey = key;
	}
	
	/**
	 * @param updateAzimuth 是否重新計算各 node 到 center 的方位角
	 * @param updateDistance 是否重新計算各 node 到 center 的距離
	 */
	public static JSONArray process(JSONArray inItems, GeoPoint inCenter, String key, boolean updateAzimuth, boolean updateDistance, boolean isSort, boolean isRedraw) {
		int itemCount = inItems.length(); 
		GeoCoordinate centerCoordinate = GeoCoordinate.fromGeoPoint(inCenter);
		List<JSONObject> itemList = new ArrayList<JSONObject>();
		
		for(int i = 0; i < itemCount; i++) {
			JSONObject node = inItems.optJSONObject(i);
			if(node != null) {
				double lat = node.optDouble("la");
				double lon = node.optDouble("lo");
				GeoCoordinate nodeCoordinate = new GeoCoordinate(lat, lon);
				
				// A kept value that is missing reads as NaN, and put rejects NaN by throwing, so
				// the catch skips that node's remaining puts.
				double distance = updateDistance ? CommonUtils.distanceBetween(centerCoordinate, nodeCoordinate) : node.optDouble("d");
				double azimuth = updateAzimuth ? CommonUtils.bearingBetween(centerCoordinate.getPoint(), nodeCoordinate.getPoint()) : node.optDouble("aa");
				try {
					// _rid keeps the node's input position from its first processing. refresh
					// passes isRedraw as true, so the value survives resorting.
					if(!isRedraw) {
						node.put("_rid", i);
					}
					node.put("d", distance);
					node.put("aa", azimuth);
				} catch (JSONException e) {
				}
				if(isSort) {
					itemList.add(node); 
				}
				
			}
		}
		
		if(isSort && key != null && key.length() > 0) {
			Collections.sort(itemList, new KeyComparator(key));
		}
		
		// Nodes are edited in place. With sorting off, or when no objects were found, the input
		// array itself is returned; otherwise a new array is built that has no null entries.
		return itemList.size() > 0 ? new JSONArray(itemList) : inItems;
	}
	
	public String getSortKey() {
		return sortKey;
	}

	public void setCenter(GeoPoint point) {
		this.center = point;
	}
	
	public void sortList(ArrayList<Integer> sortIds) {
		DistanceComparator comparator = new DistanceComparator(this);
		Collections.sort(sortIds, comparator);
	}

	public void refresh(boolean isUpdateAzimuth, boolean isUpdateDistance, boolean isSort) {
		items = process(items, center, sortKey, isUpdateAzimuth, isUpdateDistance, isSort, true);
	}
	
	public JSONArray getItems() {
		return items;
	}
	
	public GeoPoint getCenter() {
		return center;
	}
	
	public int getPageCount() {
		// For example, 45 items with a pageSize of 20 give ceil(2.25) = 3 pages, and a pageSize of
		// 0 counts as one page.
		return pageSize == 0 ? 1 : (int) Math.ceil((double) items.length() / pageSize);
	}

	public int getPageSize() {
		return pageSize;
	}
}
