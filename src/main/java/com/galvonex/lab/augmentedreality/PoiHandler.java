package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PoiHandler extends Handler {
	final SPPOIBasicInfoPane pane;

	PoiHandler(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void handleMessage(Message message) {
		// For message 0, the down handle shows, all three tables become GONE and scrolling
		// returns to the top. Other values only switch the handle.
		pane.handleView.setImageDrawable(message.what == 0 ? pane.handleDownDrawable : pane.handleUpDrawable);
		if (message.what == 0) {
			pane.basicTable.setVisibility(View.GONE);
			pane.pictureTable.setVisibility(View.GONE);
			pane.commentTable.setVisibility(View.GONE);
			pane.contentScroll.scrollTo(0, 0);
		}
		return;
	}
}
