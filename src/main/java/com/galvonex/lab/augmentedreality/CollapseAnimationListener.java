/*
 * Listener for the slide-up animation that CollapseClickListener starts on the parent view. It
 * reads the owner's parentView, offset and paddingTop fields, so onClick must set them before the
 * animation runs. At start it makes the view taller; at end it swaps the arrows, stores the offset
 * for a later expand and restores the layout.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class CollapseAnimationListener implements Animation.AnimationListener {
	
	final CollapseClickListener owner;
	
	CollapseAnimationListener(CollapseClickListener outer) {
		owner = outer;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		ViewGroup.LayoutParams layoutParams = owner.parentView.getLayoutParams();
		// The height grows by offset, so the view still covers its area while it is translated
		// upward by that many pixels.
		layoutParams.height = owner.parentView.getHeight() + owner.offset;
		owner.parentView.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.pane.downArrow.setVisibility(View.VISIBLE);
		owner.pane.upArrow.setVisibility(View.INVISIBLE);
		
		// ExpandClickListener parses this tag back into an int and uses it as the distance to
		// slide down.
		owner.pane.downArrow.setTag(Integer.valueOf(owner.offset));
		
		owner.parentView.clearAnimation();
		// Once clearAnimation drops the transform, using the subgallery's top padding keeps the
		// content where the translation ended.
		owner.parentView.setPadding(owner.parentView.getPaddingLeft(), owner.paddingTop, owner.parentView.getPaddingRight(), owner.parentView.getPaddingBottom());
		
		ViewGroup.LayoutParams layoutParams = owner.parentView.getLayoutParams();
		// Undoes the temporary height set in onAnimationStart.
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		owner.parentView.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
