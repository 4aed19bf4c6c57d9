package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;

class PoiHandler extends Handler {
	final SPPOIBasicInfoPane pane;

	PoiHandler(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void handleMessage(Message message) {
		// For message 0, the down handle shows, all three tables become GONE (8) and scrolling
		// returns to the top. Other values only switch the handle.
		pane.handleView.setImageDrawable(message.what == 0 ? pane.handleDownDrawable : pane.handleUpDrawable);
		if (message.what == 0) {
			pane.basicTable.setVisibility(8);
			pane.pictureTable.setVisibility(8);
			pane.commentTable.setVisibility(8);
			pane.contentScroll.scrollTo(0, 0);
		}
		return;
	}
}
