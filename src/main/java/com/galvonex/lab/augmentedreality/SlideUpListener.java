package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

class SlideUpListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	SlideUpListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		ViewGroup.LayoutParams params;
		// infoHeight is both the content height and the slide distance. Type 2 resizes the list,
		// other types the text view.
		if (pane.poiType == 2) {
			params = pane.poiListView.getLayoutParams();
			params.height = pane.infoHeight;
			pane.poiListView.setLayoutParams(params);
		} else {
			params = pane.moreTextView.getLayoutParams();
			params.height = pane.infoHeight;
			pane.moreTextView.setLayoutParams(params);
		}
		params = pane.infoLayout.getLayoutParams();
		// infoLayout takes height infoSlideHeight during the animation; the end listener then sets the
		// map height.
		params.height = pane.infoSlideHeight;
		pane.infoLayout.setLayoutParams(params);
		// Slides up by infoHeight over 500 ms; SlideUpAnimationListener fixes the final
		// position.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -pane.infoHeight);
		animation.setAnimationListener(new SlideUpAnimationListener(this));
		animation.setDuration(500);
		pane.infoLayout.startAnimation(animation);
		return;
	}
}
