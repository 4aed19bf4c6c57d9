/*
 * Layout pass for the AR display, run once the views have real sizes. On the first run, while
 * realityView has no tag, it records the short and long screen sides. It also derives the zoom
 * factor from the camera angle and the inset that lets the info layer extend past the screen. On
 * every run it measures the background view, builds the visible rectangle and resets to page 1. It
 * then refreshes radar points, info windows, page buttons and the page before setting ready.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.galvonex.lab.ar.util.CommonUtils;

class LayoutInitRunnable implements Runnable {

	final ArDisplayController owner;
	
	LayoutInitRunnable(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		
		// realityView's tag marks that sizing is done; NaviUpdateRunnable sets the same marker.
		if( owner.realityView.getTag() == null ) {
			// Only a portrait-locked activity re-measures screenMin and screenMax here; otherwise
			// the values already held are used.
			if( ( (Activity) owner.context ).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
				Point ss = new Point(	owner.realityView.getWidth(), 
										owner.realityView.getHeight() );			
				
				// Zero sizes mean layout hasn't happened yet, so the stored values are left
				// unchanged.
				if( ss.x != 0 && ss.y != 0 && 
						owner.realityView.getTag() == null ) {
					// find screen size (width, height) (short, long)
					if( ss.x > ss.y ) {
						owner.screenMin = ss.y;
						owner.screenMax = ss.x;
					}
					else {
						owner.screenMin = ss.x;
						owner.screenMax = ss.y;
					}
				}
			}

			owner.realityView.setTag( Integer.valueOf(0) );
			
			owner.prepareWindow();
			
			int camAngle = owner.metrics.getGravity();
			// Zero or less falls back to a 60 degree angle and leaves the radar fan as it was.
			if( camAngle <= 0 ) {
				camAngle = 60;
			}
			else {
				owner.radarView.setFanAngle( camAngle );
			}
			// Example: screenMin 480 with 60 degrees gives zoomFactor 8 px per degree,
			// angleThreshold 480, edgeThreshold 1440 and topInset (1440 - 480) / 2 = 480.
			owner.zoomFactor = owner.screenMin / ( ( float ) camAngle );
			owner.angleThreshold = ( (float) camAngle) * owner.zoomFactor;
					
			owner.edgeThreshold = 180f * owner.zoomFactor;

			owner.topInset = ( int )  ( ( owner.edgeThreshold - ( (float) owner.screenMin ) ) / 2 );
			
			owner.infoWidth = owner.screenMin + ( owner.topInset * 2 );
			owner.infoHeight = owner.screenMax + ( owner.topInset * 2 );
			
			// Negative padding and margins pull the oversized info layer up and left by the inset,
			// so its centre lines up with the screen.
			owner.infoGroup.setPadding(	- owner.topInset, 
											- owner.topInset, 
										0, 0);
			
			if(AppUtils.getDisplayType(owner.context) != 3) {
			CommonUtils.setMargins(		owner.infoGroup, - ( owner.topInset ), 
													- ( owner.topInset ), 
												0, 0);	
			}
			
		}
		

		View viewBg = owner.displayView.findViewById( AppUtils.getResourceId(owner.context, "id", "ar_bg") );
		owner.radarRadius = viewBg.getWidth();
		owner.layoutHeight = viewBg.getHeight();
		
		View groupOuter = ( View ) viewBg.getParent();
		owner.offsetX = groupOuter.getPaddingLeft();
		owner.offsetY = groupOuter.getPaddingTop();
		
		// The visible area in info-layer coordinates: the background's bounds shifted by the inset
		// and the outer group's padding.
		owner.visibleRect = new Rect(	owner.topInset + owner.offsetX, 
				owner.topInset + owner.offsetY, 
				owner.topInset + owner.offsetX + owner.radarRadius,
				owner.topInset + owner.offsetY + owner.layoutHeight);
		
		owner.currentPage = 1;

			
		// The refresh order matters: radar points come first, since the windows, buttons and page
		// are drawn from them.
		owner.updateRadarPoints();

		owner.refreshInfoWindows();
		owner.updatePageButtons();
		owner.refreshPage();
	
		
		owner.ready = true;
	}
}
