/*
 * Runs a given action after an animation ends by posting it to the view's message queue, so it
 * executes on a later UI loop pass rather than inside the animation callback.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class PostActionAnimationListener implements Animation.AnimationListener {
	final SPMainPane pane;
	final View view;
	final Runnable action;

	PostActionAnimationListener(SPMainPane outer, View view, Runnable action) {
		pane = outer;
		this.view = view;
		this.action = action;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) { 
		view.post(action);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
