/*
 * Commits a text field when the keyboard's Done action or an Enter key event arrives. It hides the
 * keyboard and stores the text in textValues and QueryParams.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galvonex.lab.ar.search.QueryParams;

class TextEditorActionListener implements TextView.OnEditorActionListener {
	final CustomFormAdapter pane;
	final String key;

	TextEditorActionListener(CustomFormAdapter pane, String key) {
		super();
		this.pane = pane;
		this.key = key;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			// The field id comes from the view's tag, not from key.
			String featureid = v.getTag().toString();
			InputMethodManager imm = (InputMethodManager) pane.pane
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			String curText = v.getText().toString();
			pane.textValues.put(featureid, curText);
			QueryParams.getInstance()
					.setEntry(
							pane.pane.fieldIndexMap
									.get(featureid),
							featureid, curText, true);
		}
		// Returning false leaves the event unconsumed, so the text view's default action handling
		// still runs.
		return false;
	}
}
