/*
 * Zoom-out button handler for the navigation map, the counterpart of ZoomInListener, updating both
 * buttons after each step.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ZoomOutListener implements View.OnClickListener {
	final SPNavigationPane pane;

	ZoomOutListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.zoomOutButton.setSelected(true);
		try {
			System.gc();
			// Level 1 is the floor here: reaching it, or a failed zoomOut, dims zoom-out to alpha
			// 175 and disables it.
			if ((!pane.mapController.zoomOut()) || (pane.mapView.getZoomLevel() == 1)) {
				Drawable drawable = pane.zoomOutButton.getDrawable();
				drawable.setAlpha(175);
				pane.zoomOutButton.setImageDrawable(drawable);
				pane.zoomOutButton.setEnabled(false);
			}
			// A disabled zoom-in is restored to full alpha and enabled again.
			if (!pane.zoomInButton.isEnabled()) {
				Drawable drawable = pane.zoomInButton.getDrawable();
				drawable.setAlpha(255);
				pane.zoomInButton.setImageDrawable(drawable);
				pane.zoomInButton.setEnabled(true);
			}
			System.gc();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return;
	}
}
