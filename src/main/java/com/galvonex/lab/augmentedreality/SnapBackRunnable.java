/*
 * Delayed task, posted SNAP_DELAY ms after a drag ends, that animates the dragged group back to
 * where the press began. It acts only when the stamp on the inner view still equals the press
 * counter it was created with, so a newer press cancels it. The 300 ms translation runs from the
 * release position to the saved start point, and SnapAnimationListener then applies the final
 * padding.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class SnapBackRunnable implements Runnable {
	static final int SNAP_DELAY = 3000;
	
	final ViewGroup parentGroup;
	final int position;
	final int startX;
	final int startY;
	final Object tag;
	final DragTouchListener owner;
	
	SnapBackRunnable(DragTouchListener c, ViewGroup v, int idx, Object t, int x, int y) {
		owner = c;
		parentGroup = v;
		position = idx;
		tag = t;
		startX = x;
		startY = y;
	}
	
	public void run() {
		ViewGroup firstGroup = ( ViewGroup ) parentGroup.getChildAt(0);
		View taggedView = firstGroup.getChildAt(0);
		Object latestTag = taggedView.getTag();
		// only snap back if no newer touch happened since this drag ended
		if(latestTag != null) {
			// The stamp is an Integer set by DragTouchListener, parsed back through its text.
			int latestIdx = Integer.valueOf( latestTag.toString() );
			if( latestIdx == position ) {
				Point p = (Point) tag;
				
				// Example: a press at (10, 100) released at (10, 340) gives dx 0 and dy -240.
				float dx = p.x - startX;
				float dy = p.y - startY;
				Animation transAnim = new TranslateAnimation(0, dx, 0, dy);
				transAnim.setAnimationListener( new SnapAnimationListener(this, p) );
				transAnim.setDuration(300);
				parentGroup.startAnimation( transAnim );
				owner.owner.invalidateReality();
			}
		}
		
	}
}
