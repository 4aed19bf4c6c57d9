/*
 * Bubble overlay for POI markers inside the basic info pane: it takes its start coordinate and map
 * controller from that pane, and before a tap opens a bubble it hides those of the destination,
 * route and locate overlays.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class PoiItemOverlay extends BubbleItemizedOverlay
{
	private static final String TAG = PoiItemOverlay.class.getSimpleName();

	public PoiItemOverlay(final Drawable marker, final Context context, final MapView mapView)
	{
		// The context must be the basic info pane, or this cast fails.
		super(marker, context, mapView, ((SPPOIBasicInfoPane)context).searchCoordinate);
	}

	@Override
	public MapController getMapController()
	{
		return ((SPPOIBasicInfoPane)getContext()).mapController;
	}

	@Override
	protected boolean onTap(final int index)
	{
		SPPOIBasicInfoPane spPOIBasicInfoPane = (SPPOIBasicInfoPane)getContext();
		spPOIBasicInfoPane.destinationOverlay.hideBubble();
		// routeOverlay may be null, so it is checked before use.
		if (spPOIBasicInfoPane.routeOverlay != null)
		{
			spPOIBasicInfoPane.routeOverlay.hideBubble();
		}
		spPOIBasicInfoPane.locateOverlay.hideBubble();
		return super.onTap(index);
	}
}
