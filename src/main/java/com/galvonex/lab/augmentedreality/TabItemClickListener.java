/*
 * Item click handler for the route list. It first collapses the info panel, then taps the matching
 * overlay item: row 0 is the destination, and row n is route overlay item n-1.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class TabItemClickListener implements AdapterView.OnItemClickListener {
	final SPPOIBasicInfoPane pane;

	TabItemClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		pane.downButton.performClick();
		if (position == 0) {
			// A visible bubble on the other overlay is tapped again at its selected index before
			// the new item is tapped.
			if (pane.routeOverlay.isBubbleVisible()) {
				pane.routeOverlay.onTap(pane.routeOverlay.getSelectedIndex());
			}
			pane.destinationOverlay.onTap(position);
		} else {
			if (pane.destinationOverlay.isBubbleVisible()) {
				pane.destinationOverlay.onTap(pane.destinationOverlay.getSelectedIndex());
			}
			pane.routeOverlay.onTap(position - 1);
		}
		return;
	}
}
