/*
 * Makes the subgallery visible once its fade-in ends, undoing the GONE state that
 * HideAnimationListener set during the collapse.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class ExpandFadeListener implements Animation.AnimationListener {
	
	final ExpandClickListener owner;
	
	ExpandFadeListener(ExpandClickListener outer) {
		owner = outer;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.pane.subGallery.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
