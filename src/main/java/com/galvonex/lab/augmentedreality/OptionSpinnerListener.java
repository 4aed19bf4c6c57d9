/*
 * Stores the option chosen in a field's spinner into QueryParams and remembers the chosen
 * position.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvonex.lab.ar.model.OptionField;
import com.galvonex.lab.ar.search.QueryParams;

class OptionSpinnerListener implements AdapterView.OnItemSelectedListener {
	final CustomFormAdapter pane;

	OptionSpinnerListener(CustomFormAdapter pane) {
		super();
		this.pane = pane;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View v, int which,
			long itemId) {
		final Spinner sp = (Spinner) spinner;
		sp.getAdapter();
		View parentView = (View) sp.getParent();
		// The field id comes from the parent view's tag and is used to find the OptionField on
		// currentNode. The spinner's own tag is the key into selectedIndexes.
		String featureid = parentView.getTag().toString();
		String mapKey = sp.getTag().toString();
		OptionField op = (OptionField) pane.pane.currentNode
				.getChildByKey(featureid);
		String optionName = sp.getSelectedItem()
				.toString();
		// The localized form_option_not_required_text label maps to OptionField.anyOption before
		// lookup. The stored value is whatever getOptions holds for that name.
		if (optionName.equals(pane.pane
				.getString(AppUtils.getResourceId(
						pane.pane, "string",
						"form_option_not_required_text")))) {
			optionName = OptionField.anyOption;
		}
		QueryParams qs = QueryParams.getInstance();
		qs.setEntry(pane.pane.fieldIndexMap.get(featureid),
				featureid, (String) op
						.getOptions().get(optionName),
				true);
		pane.selectedIndexes.put(mapKey,
				which);
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}
}
