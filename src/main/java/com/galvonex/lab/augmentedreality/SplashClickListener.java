/*
 * Click listener for the splash pane whose handler does nothing.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class SplashClickListener implements View.OnClickListener {

	final SPSplashPane pane;

	SplashClickListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(View view) {
	}
}
