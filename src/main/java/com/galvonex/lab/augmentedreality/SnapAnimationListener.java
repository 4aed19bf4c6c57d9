/*
 * Listener for the snap-back translate animation. Start flags the animation as running and starts
 * a poll thread for redraws. End deselects the first child, clears the animation and sets padding
 * to the target point, which also stops the poll loop.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Point;
import android.view.animation.Animation;

class SnapAnimationListener implements Animation.AnimationListener {

	final SnapBackRunnable owner;
	final Point targetPoint;
	volatile boolean animating;
	Thread pollThread;
	
	SnapAnimationListener(SnapBackRunnable c, Point p) {
		owner = c;
		targetPoint = p;
		pollThread = new Thread( new AnimationPollRunnable(this) );
	}
	
	public void onAnimationEnd(Animation animation) {
		owner.parentGroup.getChildAt(0).setSelected( false );
		owner.parentGroup.clearAnimation();
		// A translate animation moves only the drawing, so the group's real position has to be set
		// here once it ends.
		owner.parentGroup.setPadding( targetPoint.x, targetPoint.y, 0, 0 );
		animating = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		animating = true;
		pollThread.start();
	}
}
