/*
 * Finishes an expand when the parent's slide-down ends. It shows the up arrow in place of the down
 * arrow, clears the animation and swaps a visible keyword pane back to the content pane. It then
 * sets the parent's top padding to the owner's offset, which makes the moved position permanent.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class ExpandEndListener implements Animation.AnimationListener {
	
	final ExpandClickListener owner;
	
	ExpandEndListener(ExpandClickListener outer) {
		owner = outer;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.pane.downArrow.setVisibility(View.INVISIBLE);
    owner.pane.upArrow.setVisibility(View.VISIBLE);
    
    owner.parentView.clearAnimation();
    owner.parentView.clearDisappearingChildren();
    
    // The swap happens only when the keyword pane exists and is showing; otherwise the content
    // pane's visibility is left alone.
    if (owner.pane.keywordPane != null && owner.pane.keywordPane.getVisibility() == View.VISIBLE) {
    	owner.pane.keywordPane.setVisibility(View.GONE);
    	owner.pane.contentPane.setVisibility(View.VISIBLE);
    }
    
    // The bottom padding is set to zero rather than kept.
    owner.parentView.setPadding(owner.parentView.getPaddingLeft(), owner.offset, owner.parentView.getPaddingRight(), 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
