/*
 * Handles the collapse tap. It measures how far the clicked view's parent sits below the
 * subgallery's top padding. It then slides the parent up by that amount over 500 ms and fades the
 * subgallery out at the same time. State is kept in fields that CollapseAnimationListener and
 * HideAnimationListener read when their animations end.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class CollapseClickListener implements View.OnClickListener {
	final SPMainPane pane;
	
	int paddingTop;
	int offset;
	ViewGroup parentView;
	Animation fadeOutAnimation;
	
	CollapseClickListener(SPMainPane outer) {
		pane = outer;
	}
	
	@Override
	public void onClick(View v) {
		parentView = (ViewGroup) v.getParent();
		paddingTop = pane.subGallery.getPaddingTop();
		// Example: a parent top padding of 300 and a subgallery top padding of 100 give an offset
		// of 200, so the parent moves up 200 pixels.
		offset = parentView.getPaddingTop() - paddingTop;
		
		pane.upArrow.setTag(Integer.valueOf(paddingTop));
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offset);
		fadeOutAnimation = AnimationUtils.loadAnimation(pane, AppUtils.getResourceId(pane, "anim", "fade_out"));
		
		// Prepares listener
		animation.setAnimationListener(new CollapseAnimationListener(this));
		fadeOutAnimation.setAnimationListener(new HideAnimationListener(this));
		
		animation.setDuration(500);
		parentView.startAnimation(animation);
		pane.subGallery.startAnimation(fadeOutAnimation);
	}

}
