package com.galvonex.lab.augmentedreality;

import android.view.View;

class ExpandClickListener2 implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	ExpandClickListener2(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		// Only opens the search alert; v is ignored.
		pane.showSearchAlert();
		return;
	}
}
