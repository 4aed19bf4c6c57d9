/*
 * Handler that redraws the route on each message: it swaps the old route line overlay for a new
 * PolylineOverlay built from poiOverlayManager, puts a single start marker at the origin into the
 * locate overlay, taps it so its bubble opens, then invalidates the map.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

class RouteOverlayHandler
	extends Handler
{
	final SPPOIBasicInfoPane pane;

	RouteOverlayHandler(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void handleMessage( Message msg )
	{
		List<Overlay> overlays = this.pane.mapView.getOverlays();
		if ( this.pane.routeLineOverlay != null )
		{
			overlays.remove( this.pane.routeLineOverlay );
		}
		this.pane.routeLineOverlay = new PolylineOverlay( this.pane.poiOverlayManager, this.pane.mapView );
		overlays.add( this.pane.routeLineOverlay );
		this.pane.locateOverlay.clearItems();
		this.pane.locateOverlay.hideBubble();
		this.pane.locateOverlay.addItem( new OverlayItem( this.pane.originCoordinate.toGeoPoint(), this.pane.getString( AppUtils.getResourceId( this.pane, "string", "poi_route_start" ) ), "" ) );
		this.pane.locateOverlay.onTap( 0 );
		this.pane.mapView.invalidate();
	}
}
