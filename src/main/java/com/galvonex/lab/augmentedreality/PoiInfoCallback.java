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
		// Clears the dialog helper's listener, takes the directions result, then sends message 0 to handler2.
		pane.dialogHelper2.clearListener();
		pane.poiOverlayManager = DirectionsSearch.getInstance().getResult();
		pane.handler2.sendEmptyMessage(0);
		return false;
	}
}
