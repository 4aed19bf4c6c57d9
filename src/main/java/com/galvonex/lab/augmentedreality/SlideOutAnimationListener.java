/*
 * Ends one slide cycle: it hides the view and posts the original RandomSlideRunnable on it to run
 * again after one second, so a new random view slides in.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {
    final SlideInAnimationListener parent;

    SlideOutAnimationListener(SlideInAnimationListener parent) {
        super();
        this.parent = parent;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        parent.view.setVisibility(View.INVISIBLE);
        parent.view.postDelayed(parent.parent.self, 1000);
    }
}
