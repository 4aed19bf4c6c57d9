/*
 * End listener for the info panel's slide-up animation. It clears the translation, fixes the panel
 * with reduced top padding, swaps the arrow buttons, then stretches the panel to the map view's
 * height.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class SlideUpAnimationListener implements Animation.AnimationListener {
	final SlideUpListener listener;

	SlideUpAnimationListener(SlideUpListener instance) {
		this.listener = instance;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Without clearing, the finished translation would be added on top of the new padding.
		listener.pane.infoLayout.clearAnimation();
		// The padding keeps it where the slide ended: infoPadding 600 with infoHeight 400 gives top
		// padding 200.
		listener.pane.infoLayout.setPadding(0, listener.pane.infoPadding - listener.pane.infoHeight, 0, 0);
		listener.pane.downButton.setVisibility(View.VISIBLE);
		listener.pane.upButton.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = listener.pane.infoLayout.getLayoutParams();
		// The height is read from the map view at the end of the animation, when the map has
		// already been laid out.
		params.height = listener.pane.mapView.getHeight();
		listener.pane.infoLayout.setLayoutParams(params);
		return;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
