/*
 * Reloads the favorites list when the class spinner changes, using the selected InfoItem's id;
 * clearing the selection keeps the list.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvonex.lab.ar.model.InfoItem;

class FavoriteSelectListener implements AdapterView.OnItemSelectedListener {

	final SPConfigFavoritePane pane;

	FavoriteSelectListener(SPConfigFavoritePane activity) {
		this.pane = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		InfoItem infoItem;
		Spinner spinner = (Spinner) parent;
		// Read from the spinner rather than from position, so it matches the item DeleteOkListener
		// reads later.
		infoItem = (InfoItem) spinner.getSelectedItem();
		pane.queryFavorites(infoItem.getId());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
