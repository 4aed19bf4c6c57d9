/*
 * Dialog button listener that opens a route map from an origin to the shown place. It first
 * switches to the map if the map is invisible, then picks the origin. Both coordinate pairs go to
 * openStaticMapUrl.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.view.View;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.search.NearbySearch;

class RouteDialogListener implements DialogInterface.OnClickListener {
	final SPPOIBasicInfoPane pane;

	RouteDialogListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (pane.mapView.getVisibility() == View.INVISIBLE) {
			pane.mapButton.performClick();
		}
		NearbySearch instance = NearbySearch.getInstance();
		// Locate type 1 uses NearbySearch's stored location; any other type copies the pane's
		// current coordinate.
		if (instance.getLocateType() == 1) {
			pane.originCoordinate = instance.getLocation();
		} else {
			pane.originCoordinate = new GeoCoordinate(pane.currentCoordinate.latitude, pane.currentCoordinate.longitude);
		}
		double lat1 = pane.originCoordinate.latitude;
		double lng1 = pane.originCoordinate.longitude;
		// E6 values become degrees, e.g. 121500000 gives 121.5.
		double lat2 = pane.latitudeE6 / 1e6;
		double lng2 = pane.longitudeE6 / 1e6;
		pane.openStaticMapUrl(lat1, lng1, lat2, lng2);
	}
}
