/*
 * Tracks focus on a form text field. When the field loses focus, its text is stored in textValues
 * and QueryParams.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.EditText;

import com.galvonex.lab.ar.search.QueryParams;

class TextFocusListener implements View.OnFocusChangeListener {
	final CustomFormAdapter pane;
	final String key;

	TextFocusListener(CustomFormAdapter pane, String key) {
		super();
		this.pane = pane;
		this.key = key;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String featureid = v.getTag().toString();
		if (hasFocus) {
			// On focus, the view is kept in the submit button's tag.
			pane.focusedKey = featureid;
			pane.pane.actionButton.setTag(v);
		} else {
			// The field losing focus becomes pendingKey. Its text is saved the same way as on the
			// Done action in TextEditorActionListener.
			pane.pendingKey = featureid;
			String curText = ((EditText) v).getText().toString();
			pane.textValues.put(featureid, curText);
			QueryParams.getInstance()
					.setEntry(
							pane.pane.fieldIndexMap
									.get(featureid),
							featureid, curText, true);
		}
	}
}
