/*
 * Handles a change of the lower bound in a from/to spinner pair and stores the range in
 * QueryParams as from^to.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvonex.lab.ar.search.QueryParams;

class RangeFromSpinnerListener implements AdapterView.OnItemSelectedListener {
	final CustomFormAdapter pane;

	RangeFromSpinnerListener(CustomFormAdapter pane) {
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
		int toValue = toSpinner.getSelectedItemPosition();
		// A To position of 0 means no upper bound. Otherwise To moves just past From when needed:
		// From 4 with To 3 sets To to 5.
		if (toValue != 0 && which >= toValue) {
			toValue = which + 1;
			toSpinner.setSelection(toValue);
			pane.selectedIndexes.put(compareKey,
					toValue);
		}
		// The text of entry.toName is removed from each label. An unbounded To is written as *.
		String fromString = fromSpinner.getSelectedItem()
				.toString().replace(toKey, "");
		String toString = toValue == 0 ? "*"
				: toSpinner.getSelectedItem().toString()
						.replace(toKey, "");
		QueryParams
				.getInstance()
				.setEntry(
						pane.pane.fieldIndexMap.get(fromKey),
						fromKey,
						fromString + "^" + toString, true);
		// Positions are remembered under fromKey plus "from" and fromKey plus "to".
		pane.selectedIndexes.put(cachedKey, which);
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}
}
