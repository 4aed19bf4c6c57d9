package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * Map overlay of service items inside an SPSearchPane, starting from the pane's location. It reads
 * the pane's mapController field directly and leaves the "more" control at the base-class default.
 * A tap hides the pin and location bubbles first, and unlike the other overlays it leaves the
 * extra overlay alone.
 */
public class ServiceMapOverlay extends BubbleItemizedOverlay {

    private static final String TAG = ServiceMapOverlay.class.getSimpleName();

    public ServiceMapOverlay(Drawable marker, Context context, MapView mapView) {
        super(marker, context, mapView, ((SPSearchPane) context).dataHelper.getLocation());
    }

    @Override
    public MapController getMapController() {
        return ((SPSearchPane) getContext()).mapController;
    }

    @Override
    protected boolean onTap(int index) {
        ((SPSearchPane) getContext()).pinOverlay.hideBubble();
        ((SPSearchPane) getContext()).locationOverlay.hideBubble();
        return super.onTap(index);
    }

}
