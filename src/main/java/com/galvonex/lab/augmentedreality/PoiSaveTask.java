/*
 * Builds a new attribute map with the same default POI values PoiEditTask uses and asks the pane
 * to add a new POI item for it in the adapter's container.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Bundle;

import com.galvonex.lab.ar.search.QueryParams;

import java.util.HashMap;
import java.util.Map;

class PoiSaveTask implements Runnable {
	
	final CustomFormAdapter owner;
	final String sid;
	
	PoiSaveTask(CustomFormAdapter adapter, String id) {
		owner = adapter;
		sid = id;
	}
	
	@Override
	public void run() {
		// A fresh map is made on each run, so items added by separate runs share no map.
		Map valueMap = new HashMap();
		Bundle bundle = new Bundle();
		bundle.putString(SPCustomPane.poiAttributeKeys[0], owner.pane.searchScopeName); //poi name
		bundle.putString(SPCustomPane.poiAttributeKeys[1], ""); //poi address
		bundle.putString(SPCustomPane.poiAttributeKeys[2], QueryParams.getInstance().getValue(sid));
		bundle.putString(SPCustomPane.poiAttributeKeys[3], "");
		for (String key : SPCustomPane.poiAttributeKeys) {
			valueMap.put(key, bundle.getString(key));
		}
		owner.pane.addPoiItem(owner.getContainer(), valueMap);
	}
	
}
