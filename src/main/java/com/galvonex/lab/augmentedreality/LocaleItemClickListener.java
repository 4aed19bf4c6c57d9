/*
 * Tapping a locale row ticks that row's checkbox, which is found by resource name. It only ever
 * sets the box to checked, so a second tap does not clear it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class LocaleItemClickListener implements AdapterView.OnItemClickListener {

	final SPConfigLocalePane pane;

	LocaleItemClickListener(SPConfigLocalePane pane) {
		this.pane = pane;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long id)  {
		CheckBox checkbarBox = (CheckBox) view.findViewById(AppUtils
				.getResourceId(pane, "id", "checkbox_rect"));
		checkbarBox.setChecked(true);
	}
}
