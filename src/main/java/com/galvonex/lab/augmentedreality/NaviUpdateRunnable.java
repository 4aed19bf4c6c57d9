/*
 * Prepares the navigation screen. It sets up the window once and sizes the finger image and its
 * box by a scale factor. It takes the current position from the tracker, or from the data source's
 * centre when there is no fix. Then it reads the first item as the target and sets the bearing,
 * title and distance text before setting ready.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Point;
import android.view.View;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.util.CommonUtils;

import org.json.JSONObject;

class NaviUpdateRunnable implements Runnable {

	final ArDisplayController owner;
	
	NaviUpdateRunnable(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		if( owner.realityView.getTag() == null ) {
			owner.realityView.setTag( Integer.valueOf(0) );
			owner.prepareWindow();
		}
		
		View fingerImg = owner.displayView.findViewById( AppUtils.getResourceId(owner.context, "id", "navi_finger_img") );
		Object tag = fingerImg.getTag();
		int w;
		int h;
		float scale = owner.metrics.getTextSize();
		// The unscaled size is cached in the image's tag on the first run, so later runs scale
		// from the original size.
		if( tag == null ) {
			w = fingerImg.getWidth();
			h = fingerImg.getHeight();
			fingerImg.setTag( new Point( w, h ) );
		}
		else {
			Point p = (Point) tag;
			w = p.x;
			h = p.y;
		}
		
		// Example: scale 1.5 on a 40x60 image gives 60x90; the int *= float assignment truncates
		// fractions.
		if( scale > 0 && scale != 1 ) {
			w *= scale;
			h *= scale;
			
			owner.setViewSize(fingerImg, w, h);
		}
		
		View boxView = owner.displayView.findViewById( AppUtils.getResourceId(owner.context, "id", "navi_finger_box") );
		owner.setViewSize(boxView, w, h);
		
		
		owner.location = owner.locationTracker.getBestLocation();
		if( owner.location == null ) {
			owner.currentPoint = GeoCoordinate.fromGeoPoint( owner.dataSource.getCenter() );
		}
		else {
			owner.currentPoint = new GeoCoordinate( 	owner.location.getLatitude(), 
					owner.location.getLongitude() );
		}
		

		// Only the first item is used as the target; optDouble yields NaN when la or lo is
		// missing.
		JSONObject route = owner.dataSource.getItems().optJSONObject(0);
		double laR = route.optDouble("la");
		double loR = route.optDouble("lo");
		owner.targetPoint = new GeoCoordinate(laR, loR);
		
		owner.bearing = (float) CommonUtils.bearingBetween(owner.currentPoint, owner.targetPoint);
		owner.naviTitle.setText( route.optString("u1") );
		owner.updateDistanceText();
		
		owner.ready = true;
	}
}
