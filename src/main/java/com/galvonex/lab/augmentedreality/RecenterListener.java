/*
 * Click handler that animates the navigation map to the pane's current point, converted to a
 * GeoPoint.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class RecenterListener implements View.OnClickListener {
	final SPNavigationPane pane;

	RecenterListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.mapController.animateTo(pane.currentPoint.toGeoPoint());
	}
}
