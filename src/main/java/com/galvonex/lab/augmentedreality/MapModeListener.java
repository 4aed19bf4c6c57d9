/*
 * Click handler that switches to map mode, mirroring the list listener. It sets navigationType 1,
 * hides the main view, resumes the navigator and pauses the camera, then shows the map, zoom
 * controls and go button.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class MapModeListener implements View.OnClickListener {
	final SPNavigationPane pane;

	MapModeListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.navigationType = 1;
		pane.camButton.setChecked(false);
		pane.mapButton.setChecked(true);
		pane.mainView.setVisibility(View.INVISIBLE);
		pane.resumeNavigator();
		pane.naviHelper.pauseCamera();
		pane.mapView.setVisibility(View.VISIBLE);
		pane.zoomLayout.setVisibility(View.VISIBLE);
		pane.goButton.setVisibility(View.VISIBLE);
		return;
	}
}
