/*
 * Animation listener for the navigation finger view. On start it flags the animation as running
 * and starts a thread that keeps posting redraws. On end it clears the animation, applies the
 * target position as padding and drops the flag, which ends that thread's loop.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class FingerAnimationListener implements Animation.AnimationListener {

	final ArDisplayController owner;
	final View view;
	final int targetX;
	final int targetY;
	/**
	 * Volatile because the poll thread reads it while the UI thread writes it.
	 */
	volatile boolean animating;
	Thread pollThread;
	
	FingerAnimationListener(ArDisplayController c, View v, int x, int y) {
		owner = c;
		view = v;
		targetX = x;
		targetY = y;
		pollThread = new Thread( new FingerPollRunnable(this) );
	}
	
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.setPadding( targetX, targetY, 0, 0 );
		animating = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		animating = true;
		// A Thread can only be started once, so each listener instance serves a single animation
		// run.
		pollThread.start();
	}
}
