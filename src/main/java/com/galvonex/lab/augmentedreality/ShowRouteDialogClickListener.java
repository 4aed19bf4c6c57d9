/*
 * Click handler that only forwards to the basic-info pane's showRouteDialog; the clicked view is
 * ignored.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShowRouteDialogClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ShowRouteDialogClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.showRouteDialog();
		return;
	}
}
