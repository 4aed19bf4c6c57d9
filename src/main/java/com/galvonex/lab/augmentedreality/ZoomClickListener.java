/*
 * Zoom-in button: it marks the button selected and zooms the map in. When zoomIn returns false or
 * the maximum level is reached, it dims the zoom-in button to alpha 175 and disables it. It
 * re-enables a disabled zoom-out button at full alpha. Any exception or OutOfMemoryError is
 * swallowed, leaving the buttons as far as they got.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ZoomClickListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    ZoomClickListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        pane.zoomInButton.setSelected(true);
        try
        {
            System.gc();
            // Short-circuit: the zoom level is compared only when zoomIn returned true.
            if(!pane.mapController.zoomIn() || pane.mapView.getZoomLevel() == pane.mapView.getMaxZoomLevel())
            {
                Drawable drawable = pane.zoomInButton.getDrawable();
                drawable.setAlpha(175);
                pane.zoomInButton.setImageDrawable(drawable);
                pane.zoomInButton.setEnabled(false);
            }
            if(!pane.zoomOutButton.isEnabled())
            {
                Drawable drawable = pane.zoomOutButton.getDrawable();
                drawable.setAlpha(255);
                pane.zoomOutButton.setImageDrawable(drawable);
                pane.zoomOutButton.setEnabled(true);
            }
            System.gc();
        }
        catch(OutOfMemoryError e) { }
        catch(Exception e) { }
    }
}
