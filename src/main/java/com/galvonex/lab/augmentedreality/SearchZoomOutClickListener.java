/*
 * Zoom-out button handler for the search map. After zooming out, it fades and disables the
 * zoom-out button, using alpha 175, when zoomOut returns false or the map reaches zoom level 1. It
 * restores the zoom-in button to full alpha 255 and enables it if it was disabled. Out-of-memory
 * errors and other exceptions are caught, leaving the buttons as they were at that point.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class SearchZoomOutClickListener implements View.OnClickListener {
  final SPSearchPane pane;

  SearchZoomOutClickListener(SPSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    this.pane.zoomOutButton.setSelected(true);
    try {
      System.gc();
      boolean enabled = this.pane.mapController.zoomOut();
      if (!enabled || (this.pane.mapView.getZoomLevel() == 1)) {
        Drawable zoomOutDrawable = this.pane.zoomOutButton.getDrawable();
        zoomOutDrawable.setAlpha(175);
        this.pane.zoomOutButton.setImageDrawable(zoomOutDrawable);
        this.pane.zoomOutButton.setEnabled(false);
      }
      if (!this.pane.zoomInButton.isEnabled()) {
        Drawable zoomInDrawable = this.pane.zoomInButton.getDrawable();
        zoomInDrawable.setAlpha(255);
        this.pane.zoomInButton.setImageDrawable(zoomInDrawable);
        this.pane.zoomInButton.setEnabled(true);
      }
      System.gc();
    } catch (OutOfMemoryError e) {
      // Out of memory
    } catch (Exception e) {
      // Other exception
    }
  }
}
