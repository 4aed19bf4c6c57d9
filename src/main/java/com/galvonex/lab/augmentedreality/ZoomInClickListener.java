/*
 * Click handler that zooms the map in by one step. It dims and disables zoom-in when zoomIn
 * returns false or the maximum level is reached, and re-enables zoom-out if it was disabled.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
  final SPConfigPositionPane pane;

  ZoomInClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    pane.zoomInView.setSelected(true);
    // OutOfMemoryError and any Exception are caught and ignored, so a failure leaves both buttons
    // in whatever state had been set by that point.
    try {
      System.gc();
      boolean restore = pane.mapController.zoomIn();
      if (!restore || pane.mapView.getZoomLevel() == pane.mapView.getMaxZoomLevel()) {
        Drawable drawable = pane.zoomInView.getDrawable();
        // Alpha 175 of 255 dims the icon to about 69 percent opacity as its disabled look. The
        // branch below restores 255, full opacity.
        drawable.setAlpha(175);
        pane.zoomInView.setImageDrawable(drawable);
        pane.zoomInView.setEnabled(false);
      }
      if (!pane.zoomOutView.isEnabled()) {
        Drawable drawable = pane.zoomOutView.getDrawable();
        drawable.setAlpha(255);
        pane.zoomOutView.setImageDrawable(drawable);
        pane.zoomOutView.setEnabled(true);
      }
      System.gc();
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }
  }
}
