/*
 * Handles a change of the upper bound in a from/to spinner pair and stores the range in
 * QueryParams as from^to under fromKey.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvonex.lab.ar.search.QueryParams;

class RangeToSpinnerListener implements AdapterView.OnItemSelectedListener {
	final CustomFormAdapter pane;

	RangeToSpinnerListener(CustomFormAdapter pane) {
		super();
		this.pane = pane;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View v, int which,
			long itemId) {
		View parentView = (View) spinner.getParent();
		final SpinnerPair entry = (SpinnerPair) parentView.getTag();
		final String fromKey = entry.fromName;
		final String toKey = entry.toName;
		Spinner fromSpinner = entry.fromSpinner;
		Spinner toSpinner = entry.toSpinner;
		String cachedKey = fromKey + "from";
		String compareKey = fromKey + "to";
		int fromValue = fromSpinner.getSelectedItemPosition();
		// Position 0 means no upper bound and leaves From alone. Otherwise From moves just below
		// To when needed: To 2 with From 4 sets From to 1.
		if (which != 0 && fromValue >= which) {
			fromValue = which - 1;
			fromSpinner.setSelection(fromValue);
			pane.selectedIndexes.put(cachedKey,
					fromValue);
		}
		String fromString = fromSpinner.getSelectedItem()
				.toString().replace(toKey, "");
		// The text of entry.toName is stripped from the labels. To position 0 is written as *.
		String toString = which == 0 ? "*" : toSpinner
				.getSelectedItem().toString()
				.replace(toKey, "");
		QueryParams
				.getInstance()
				.setEntry(
						pane.pane.fieldIndexMap.get(fromKey),
						fromKey,
						fromString + "^" + toString, true);
		// The To position is kept under fromKey plus "to", the same key RangeFromSpinnerListener
		// writes.
		pane.selectedIndexes.put(compareKey, which);
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}
}
