/*
 * Click handler that switches navigation to camera mode. It sets navigationType 0, flips the
 * toggles, hides the map, zoom controls and go button, and stops navigation before showing the
 * main view.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ListModeListener implements View.OnClickListener {
	final SPNavigationPane pane;

	ListModeListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.navigationType = 0;
		pane.camButton.setChecked(true);
		pane.mapButton.setChecked(false);
		pane.mapView.setVisibility(View.INVISIBLE);
		pane.zoomLayout.setVisibility(View.INVISIBLE);
		pane.goButton.setVisibility(View.INVISIBLE);
		pane.stopNavigation();
		pane.mainView.setVisibility(View.VISIBLE);
		return;
	}
}
