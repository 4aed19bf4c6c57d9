/*
 * Click handler that hides the details web view and shows the map, zoom controls and panel again,
 * leaving the loaded page in place.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShowWebClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ShowWebClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.moreWebView.setVisibility(View.INVISIBLE);
		pane.mapView.setVisibility(View.VISIBLE);
		pane.zoomLayout.setVisibility(View.VISIBLE);
		pane.panelLayout.setVisibility(View.VISIBLE);
		return;
	}
}
