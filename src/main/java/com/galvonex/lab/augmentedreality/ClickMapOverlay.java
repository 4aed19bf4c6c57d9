/*
 * Map overlay of pin items inside an SPSearchPane; every method relies on that context cast.
 * Bubbles start from the pane's current location and show the "more" control. A tap hides the
 * location and extra overlays' bubbles before the base class handles it. setupClickListener must
 * be called before a bubble click can open the selected item's detail.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class ClickMapOverlay extends BubbleItemizedOverlay {

    private static final String TAG = ClickMapOverlay.class.getSimpleName();

    public ClickMapOverlay(Drawable marker, Context context, MapView mapView) {
        super(marker, context, mapView, ((SPSearchPane) context).dataHelper.getLocation());
        setMoreVisibility(View.VISIBLE);
    }

    @Override
    public MapController getMapController() {
        return ((SPSearchPane) getContext()).getMapController();
    }

    public void setupClickListener() {
        setOnBubbleClickListener(new OverlayClickListener(this));
    }

    @Override
    protected boolean onTap(int index) {
        ((SPSearchPane) getContext()).locationOverlay.hideBubble();
        // extraOverlay can be null, so its bubble is only hidden when the overlay exists.
        if (((SPSearchPane) getContext()).extraOverlay != null) {
            ((SPSearchPane) getContext()).extraOverlay.hideBubble();
        }
        return super.onTap(index);
    }

}
