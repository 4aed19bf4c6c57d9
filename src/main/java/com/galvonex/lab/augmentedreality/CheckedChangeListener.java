/*
 * Writes a checkbox's new state into the pane's attributeMap, keyed by the text of the sibling
 * view checkbox_name in the same parent. CheckableListAdapter reads that map back when it rebinds
 * rows.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CheckableListAdapter adapter;
	
	CheckedChangeListener(CheckableListAdapter listAdapter) {
		adapter = listAdapter;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ViewGroup viewGroup = (ViewGroup) buttonView.getParent();
		// The checkbox's direct parent must contain checkbox_name, and the displayed text, not a
		// position, becomes the key.
		TextView text = (TextView) viewGroup.findViewById(AppUtils.getResourceId(adapter.owner.pane, "id", "checkbox_name"));
		adapter.owner.pane.attributeMap.put(text.getText().toString(), isChecked);
	}

}
