/*
 * Copies the tapped suggestion's text into the keyword field; the row view must be a TextView for
 * the cast to succeed.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
	final SPMainPane pane;

	SuggestionClickListener(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		pane.keywordInput.setText(tv.getText());
	}

}
