/*
 * Click handler that swaps the map for the details web view, hiding the map, the zoom controls and
 * the panel.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class HideWebClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	HideWebClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		// Loads detailUrl only while the web view has no page, so later clicks keep the page
		// already loaded.
		if (pane.moreWebView.getUrl() == null) {
			pane.moreWebView.loadUrl(pane.detailUrl);
		}
		pane.moreWebView.setVisibility(View.VISIBLE);
		pane.mapView.setVisibility(View.INVISIBLE);
		pane.zoomLayout.setVisibility(View.INVISIBLE);
		pane.panelLayout.setVisibility(View.INVISIBLE);
		return;
	}
}
