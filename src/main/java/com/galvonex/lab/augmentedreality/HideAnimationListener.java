/*
 * Sets the subgallery to GONE when its fade-out ends, so it stops taking layout space after the
 * collapse; ExpandFadeListener makes it visible again.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
	
	final CollapseClickListener owner;
	
	HideAnimationListener(CollapseClickListener outer) {
		owner = outer;
	}
	
	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.pane.subGallery.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
