/*
 * Bubble overlay tied to the basic info pane whose tap handling tells apart the pane's
 * destination, route and locate overlays. One title serves all items, so each bubble shows the
 * last snippet set. A tap hides the extra map bubble and the other overlays' bubbles, opens its
 * own, and shows the more button for a type 3 POI with detail_flag 1.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.galvonex.lab.ar.map.BubbleItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

class RouteItemOverlay extends BubbleItemizedOverlay {
	private static final String TAG = RouteItemOverlay.class.getSimpleName();
	private String title;
	int detailFlag;
  public RouteItemOverlay(final Drawable marker, final Context context, final MapView mapView) {
		super(marker, context, mapView, ((SPPOIBasicInfoPane)context).searchCoordinate);
	}
	
	@Override
	public MapController getMapController() {
		return ((SPPOIBasicInfoPane)getContext()).mapController;
	}
	
	@Override
	protected String getSnippet(final int index)
	{
			return this.title;
	}

	@Override
	protected void setSnippetAt(final int index, final String snippet)
	{
			this.title = snippet;
	}

	public void openDetailPanel() {
		setOnBubbleClickListener( new MoreDetailClickListener( this ) );
	}

	@Override
	protected boolean onTap(final int index)
	{
		SPPOIBasicInfoPane pane = (SPPOIBasicInfoPane)getContext();
		BubbleItemizedOverlay destinationOverlay = pane.destinationOverlay;
		BubbleItemizedOverlay routeOverlay = pane.routeOverlay;
		BubbleItemizedOverlay locateOverlay = pane.locateOverlay;
		int poiType = pane.poiType;
		pane.mapExtraOverlay.hideBubble();
		// only one bubble stays open: hide the ones of the other overlays
		if (this == destinationOverlay)
		{
			// The route overlay's bubble is hidden here only for POI types 2 and 4.
			if ((poiType == 2) || (poiType == 4))
				routeOverlay.hideBubble();
			locateOverlay.hideBubble();
		}
		else if (this == routeOverlay)
		{
			destinationOverlay.hideBubble();
			locateOverlay.hideBubble();
		}
		else
		{
			destinationOverlay.hideBubble();
			// In this branch the route overlay is touched only when it exists and holds items.
			if (routeOverlay != null && routeOverlay.size() > 0) {
				routeOverlay.hideBubble();
			}
		}
		super.onTap(index);
		detailFlag = pane.poiInfo.optInt("detail_flag");

		if (detailFlag == 1 && poiType == 3) {
			setMoreVisibility(View.VISIBLE);
		}
		// The tap is reported handled whatever super.onTap returned.
		return true;
	}
}
