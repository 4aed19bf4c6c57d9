/*
 * End listener for the info panel's slide-down animation. It clears the animation, sets the
 * resting top padding and swaps the arrow buttons so that sliding up is offered again.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class SlideDownAnimationListener implements Animation.AnimationListener {
	final SlideDownListener listener;

	SlideDownAnimationListener(SlideDownListener instance) {
		this.listener = instance;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing the translation first leaves the padding alone to position the layout.
		listener.pane.infoLayout.clearAnimation();
		// Padding infoPadding is infoHeight lower than after a slide-up, matching the distance
		// animated.
		listener.pane.infoLayout.setPadding(0, listener.pane.infoPadding, 0, 0);
		listener.pane.upButton.setVisibility(View.VISIBLE);
		listener.pane.downButton.setVisibility(View.GONE);
		return;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
