/*
 * Click handler that moves the more-info pane's WebView one page back in its history.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
	final SPPOIMoreInfoPane pane;

	WebBackClickListener(final SPPOIMoreInfoPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(final View view) {
		this.pane.webView.goBack();
	}
}
