/*
 * Toggles the checkbox in a tapped list row and records its new checked state in attributeMap
 * under the key at that row's position in keys.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class CheckboxItemClickListener implements AdapterView.OnItemClickListener {
	final CustomFormAdapter pane;
	final String[] keys;

	CheckboxItemClickListener(CustomFormAdapter pane, String[] keys) {
		super();
		this.pane = pane;
		this.keys = keys;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which,
			long itemId) {
		CheckBox cb = (CheckBox) view
				.findViewById(AppUtils.getResourceId(
						pane.pane, "id", "checkbox_rect"));
		// The click runs first, so isChecked below reads the state after the toggle. keys needs an
		// entry for every row position.
		cb.performClick();
		pane.pane.attributeMap.put(keys[which],
				cb.isChecked());
	}
}
