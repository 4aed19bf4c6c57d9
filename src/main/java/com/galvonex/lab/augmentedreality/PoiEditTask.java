/*
 * Fills the POI row tagged "poi_in_editing" in the adapter's container with default values. These
 * are the pane's searchScopeName as name, an empty address, the value QueryParams holds for sid,
 * and an empty fourth attribute. They are written into the HashMap stored as the tag of
 * cust_poi_text_area, then name and address are shown in their text views.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.lab.ar.search.QueryParams;

import java.util.HashMap;
import java.util.Map;

class PoiEditTask implements Runnable {
	
	final CustomFormAdapter owner;
	final String sid;
	
	PoiEditTask(CustomFormAdapter adapter, String id) {
		owner = adapter;
		sid = id;
	}
	
	@Override
	public void run() {
		// A view tagged "poi_in_editing" must exist in the container, and its text area must carry
		// a HashMap tag, which is updated in place.
		View mainView = owner.getContainer().findViewWithTag("poi_in_editing");
		ViewGroup textArea = (ViewGroup) mainView.findViewById(AppUtils.getResourceId(owner.pane, "id", "cust_poi_text_area"));
		TextView nameView = (TextView) mainView.findViewById(AppUtils.getResourceId(owner.pane, "id", "cust_poi_name"));
		TextView addrView = (TextView) mainView.findViewById(AppUtils.getResourceId(owner.pane, "id", "cust_poi_addr"));
		Map valueMap = (HashMap) textArea.getTag();
		Bundle bundle = new Bundle();
		bundle.putString(SPCustomPane.poiAttributeKeys[0], owner.pane.searchScopeName); //poi name
		bundle.putString(SPCustomPane.poiAttributeKeys[1], ""); //poi address
		bundle.putString(SPCustomPane.poiAttributeKeys[2], QueryParams.getInstance().getValue(sid));
		bundle.putString(SPCustomPane.poiAttributeKeys[3], "");
		// Each key is read back from the bundle, so any poiAttributeKeys entry beyond the four put
		// above maps to null.
		for (String key : SPCustomPane.poiAttributeKeys) {
			valueMap.put(key, bundle.getString(key));
		}
		nameView.setText((CharSequence) valueMap.get(SPCustomPane.poiAttributeKeys[0]));
		addrView.setText((CharSequence) valueMap.get(SPCustomPane.poiAttributeKeys[1]));
	}
	
}
