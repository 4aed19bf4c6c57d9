/*
 * Click handler that sets share mode 5, then opens poiButton5's context menu, not the clicked
 * view's.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class MoreMenuClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	MoreMenuClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = 5;
		pane.poiButton5.showContextMenu();
		return;
	}
}
