/*
 * Click handler that only forwards to the basic-info pane's showSearchAlert; the clicked view is
 * ignored.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShowSearchAlertClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ShowSearchAlertClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.showSearchAlert();
		return;
	}
}
