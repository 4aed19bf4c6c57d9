/*
 * Click handler that hides the SPMainPane's keyword pane and shows its content pane, the same
 * switch its Back key handling makes.
 */
package com.welbedor.finger.search.house;

import android.view.View;

class MainPaneClickListener implements View.OnClickListener {
	
	final SPMainPane pane;
	
	MainPaneClickListener(final SPMainPane pane) {
		this.pane = pane;
	}
	
	@Override
	public void onClick(final View v) {
		pane.keywordPane.setVisibility(View.INVISIBLE);
		pane.contentPane.setVisibility(View.VISIBLE);
	}
}
