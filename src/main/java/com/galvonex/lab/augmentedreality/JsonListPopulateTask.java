/*
 * Runnable that turns the JSON array under arrayKey in the pane's form data into POI rows in a
 * container. Each array element that is an object is mapped onto the pane's poiAttributeKeys
 * through a Bundle, copied into a string map, and handed to addPoiItem in array order.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galvonex.lab.ar.search.PoiSearch;

class JsonListPopulateTask implements Runnable {
    final SPCustomPane pane;
    final ViewGroup container;
    final String arrayKey;
    final String type;

    JsonListPopulateTask(SPCustomPane pane, ViewGroup container, String arrayKey, String type) {
        this.pane = pane;
        this.container = container;
        this.arrayKey = arrayKey;
        this.type = type;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams plp = container.getLayoutParams();
        // Fixes the container at its measured width before rows are added.
        plp.width = container.getWidth();
        container.setLayoutParams(plp);
        int i, n, j, m;

        // A missing or null entry leaves the container with no rows.
        if (!pane.formData.isNull(arrayKey)) {
            JSONArray poiArray = pane.formData.optJSONArray(arrayKey);
            JSONObject poi;
            String key;
            n = poiArray.length();
            m = SPCustomPane.poiAttributeKeys.length;

            for (i = 0; i < n; i++) {
                poi = poiArray.optJSONObject(i);

                // Array elements that are not JSON objects are skipped.
                if (poi != null) {
                    Bundle bundle = new Bundle();
                    Map<String, String> cmap = new HashMap<String, String>();
                    bundle.putString(SPCustomPane.poiAttributeKeys[0], poi.optString("name"));
                    // The two middle slots depend on type. For "pickernode", slot 1 is read under
                    // the empty key and slot 2 from the value column. Otherwise slot 1 gets the
                    // value column and slot 2 reads "la". optString gives "" for absent keys.
                    bundle.putString(SPCustomPane.poiAttributeKeys[1], poi.optString(type.equals("pickernode") ? "" : PoiSearch.VALUE_COLUMN));
                    bundle.putString(SPCustomPane.poiAttributeKeys[2], poi.optString(type.equals("pickernode") ? PoiSearch.VALUE_COLUMN : "la"));
                    bundle.putString(SPCustomPane.poiAttributeKeys[3], poi.optString("lo"));
                    // Copies every key into the map. Keys beyond the first four were never put in
                    // the bundle, so they map to null, and the array must hold at least four keys.
                    for (j = 0; j < m; j++) {
                        key = SPCustomPane.poiAttributeKeys[j];
                        cmap.put(key, bundle.getString(key));
                    }
                    pane.addPoiItem(container, cmap);
                }
            }
        }
    }
}
