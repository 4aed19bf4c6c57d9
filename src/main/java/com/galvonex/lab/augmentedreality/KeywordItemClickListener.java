/*
 * Opens the tapped keyword entry. Rows with id -1 are ignored. For any other row, the map value
 * under FormField.keys[0] becomes the pane's current node id, and then navigateNode(false) moves
 * to it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import com.galvonex.lab.ar.model.FormField;

class KeywordItemClickListener implements AdapterView.OnItemClickListener {
	final SPMainPane pane;

	KeywordItemClickListener(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id == -1) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position);
		pane.currentNodeId = map.get(FormField.keys[0]);
		pane.navigateNode(false);
	}

}
