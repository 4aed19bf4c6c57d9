/*
 * Click handler that sets share mode 1, then opens poiButton1's context menu, whichever view was
 * clicked.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShareMenuClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ShareMenuClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = 1;
		pane.poiButton1.showContextMenu();
		return;
	}
}
