/*
 * When the splash animation ends, this starts the robot animation. Unless the intent extras hold
 * am_freeze, it also runs SplashInitThread, which continues on this listener's view.
 */
package com.galvonex.lab.augmentedreality;

import android.view.animation.Animation;
import android.widget.ImageView;

class SplashAnimationListener implements Animation.AnimationListener {
	final SPSplashPane pane;
	final ImageView view;

	SplashAnimationListener(SPSplashPane pane, ImageView view) {
		this.pane = pane;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		pane.robotAnimation.start();

		// A missing intent or missing extras count as no am_freeze, so initialization still runs.
		if (pane.getIntent() == null || pane.getIntent().getExtras() == null
				|| !pane.getIntent().getExtras().containsKey("am_freeze")) {
			new SplashInitThread(this).start();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
