/*
 * Click handler that sets the pane's share mode to 6, then opens the clicked view's own context
 * menu.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ContextMenuClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ContextMenuClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.shareMode = 6;
		v.showContextMenu();
		return;
	}
}
