/*
 * Click handler that zooms the map out by one step. It dims and disables zoom-out when zoomOut
 * returns false or level 1 is reached, and re-enables zoom-in if it was disabled.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
  final SPConfigPositionPane pane;

  ZoomOutClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    pane.zoomOutView.setSelected(true);
    // OutOfMemoryError and any Exception are caught and ignored, leaving both buttons as they were
    // when the failure happened.
    try {
      System.gc();
      boolean restore = pane.mapController.zoomOut();
      // Level 1 is treated as the lowest zoom, so zoom-out is disabled once the map reaches it.
      if (!restore || pane.mapView.getZoomLevel() == 1) {
        Drawable drawable = pane.zoomOutView.getDrawable();
        drawable.setAlpha(175);
        pane.zoomOutView.setImageDrawable(drawable);
        pane.zoomOutView.setEnabled(false);
      }
      if (!pane.zoomInView.isEnabled()) {
        Drawable drawable = pane.zoomInView.getDrawable();
        drawable.setAlpha(255);
        pane.zoomInView.setImageDrawable(drawable);
        pane.zoomInView.setEnabled(true);
      }
      System.gc();
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }
  }
}
