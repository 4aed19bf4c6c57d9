/*
 * Map overlay of nearby items inside an SPSearchPane. Like the pin overlay, it starts from the
 * pane's location and shows the "more" control. Tapping an item first hides the pin overlay's
 * bubble and, when it exists, the extra overlay's, leaving only this overlay's bubble open.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class NearbyMapOverlay extends BubbleItemizedOverlay {

    private static final String TAG = NearbyMapOverlay.class.getSimpleName();

    public NearbyMapOverlay(Drawable marker, Context context, MapView mapView) {
        super(marker, context, mapView, ((SPSearchPane) context).dataHelper.getLocation());
        setMoreVisibility(View.VISIBLE);
    }

    @Override
    public MapController getMapController() {
        return ((SPSearchPane) getContext()).getMapController();
    }
    
    @Override
    protected boolean onTap(int index) {
        ((SPSearchPane) getContext()).pinOverlay.hideBubble();
        if (((SPSearchPane) getContext()).extraOverlay != null) {
            ((SPSearchPane) getContext()).extraOverlay.hideBubble();
        }
        return super.onTap(index);
    }

}
