/*
 * Zoom-in button handler for the navigation map that zooms in one level and keeps both zoom
 * buttons' enabled state and dimming in step.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ZoomInListener implements View.OnClickListener {
	final SPNavigationPane pane;

	ZoomInListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		pane.zoomInButton.setSelected(true);
		try {
			System.gc();
			// Dims zoom-in to alpha 175 and disables it when zoomIn fails or the map is at its
			// maximum level.
			if ((!pane.mapController.zoomIn()) || (pane.mapView.getZoomLevel() == pane.mapView.getMaxZoomLevel())) {
				Drawable drawable = pane.zoomInButton.getDrawable();
				drawable.setAlpha(175);
				pane.zoomInButton.setImageDrawable(drawable);
				pane.zoomInButton.setEnabled(false);
			}
			// After a zoom-in attempt, a disabled zoom-out is restored to full alpha and enabled;
			// thrown errors are swallowed.
			if (!pane.zoomOutButton.isEnabled()) {
				Drawable drawable = pane.zoomOutButton.getDrawable();
				drawable.setAlpha(255);
				pane.zoomOutButton.setImageDrawable(drawable);
				pane.zoomOutButton.setEnabled(true);
			}
			System.gc();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return;
	}
}
