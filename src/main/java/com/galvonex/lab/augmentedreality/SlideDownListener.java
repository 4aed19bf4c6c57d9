package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.TranslateAnimation;

class SlideDownListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	SlideDownListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		// Slides down by infoHeight over 700 ms; the end listener sets the final padding.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, pane.infoHeight);
		animation.setAnimationListener(new SlideDownAnimationListener(this));
		animation.setDuration(700);
		pane.infoLayout.startAnimation(animation);
		return;
	}
}
