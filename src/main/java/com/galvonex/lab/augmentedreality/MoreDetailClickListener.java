/*
 * Bubble click handler set by RouteItemOverlay.openDetailPanel: it rereads detail_flag from the
 * pane's POI data into the overlay and, only when that is 1, opens the application's activity
 * class 5 with the POI name and two true flags.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.view.View;

class MoreDetailClickListener implements View.OnClickListener {
	final RouteItemOverlay overlay;

	MoreDetailClickListener(final RouteItemOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(final View v) {
		final SPPOIBasicInfoPane pane = (SPPOIBasicInfoPane)this.overlay.getContext();
		this.overlay.detailFlag = pane.poiInfo.optInt("detail_flag");
		if (this.overlay.detailFlag == 1) {
			final Intent intent = new Intent(pane, ((SPApp)((SPPOIBasicInfoPane)this.overlay.getContext()).getApplication()).getActivityClass(5));
			intent.putExtra("moreurl", true);
			intent.putExtra("search", true);
			intent.putExtra("title", pane.poiName);
			pane.startActivity(intent);
		}
	}
}
