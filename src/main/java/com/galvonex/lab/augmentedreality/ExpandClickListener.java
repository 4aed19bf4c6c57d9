/*
 * Reverses a collapse. It reads the slide distance that CollapseAnimationListener stored in the
 * down arrow's tag, fades the subgallery in and slides the parent view down by that distance.
 * ExpandEndListener later makes offset the parent's top padding.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class ExpandClickListener implements View.OnClickListener {
	
	final SPMainPane pane;
	
	private int savedOffset;
	int offset;
	ViewGroup parentView;

	ExpandClickListener(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public void onClick(View v) {
		parentView = (ViewGroup)v.getParent();
		
		// A collapse must have run first so the tag holds an integer; otherwise this line throws.
		savedOffset = Integer.parseInt(pane.downArrow.getTag().toString());
		// Example: a subgallery padding of 100 plus a saved 200 gives 300, which was the parent's
		// top padding before the collapse.
		offset = pane.subGallery.getPaddingTop() + savedOffset;
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, savedOffset);
		Animation fadeIn = AnimationUtils.loadAnimation(pane, AppUtils.getResourceId(pane, "anim", "fade_in"));
		
		// Prepares listener
		animation.setAnimationListener(new ExpandEndListener(this));
		fadeIn.setAnimationListener(new ExpandFadeListener(this));
		
		animation.setDuration(500);
		pane.subGallery.startAnimation(fadeIn);
		parentView.startAnimation(animation);
	}

}
