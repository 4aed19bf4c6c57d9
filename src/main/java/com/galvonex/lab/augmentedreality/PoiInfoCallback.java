package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.DirectionsSearch;

class PoiInfoCallback implements DialogListener {
	final SPPOIBasicInfoPane pane;

	PoiInfoCallback(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public boolean onDialogDone() {
		// Clears the dialog helper's listener, takes the directions result, then sends message 0 to routeHandler.
		pane.directionsRequester.clearListener();
		pane.poiOverlayManager = DirectionsSearch.getInstance().getResult();
		pane.routeHandler.sendEmptyMessage(0);
		return false;
	}
}
