/*
 * After a view slides in, this holds it in place for one second, then slides it down by its own
 * height over 500 ms and hands off to SlideOutAnimationListener.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class SlideInAnimationListener implements Animation.AnimationListener {
    final RandomSlideRunnable parent;
    final View view;

    SlideInAnimationListener(RandomSlideRunnable randomSlideRunnable, View v) {
        super();
        parent = randomSlideRunnable;
        view = v;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The height is read when the slide-in ends, so a view resized in the meantime slides by
        // its current height.
        TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, view.getHeight());
        anim2.setAnimationListener(new SlideOutAnimationListener(this));
        anim2.setDuration(500);
        anim2.setStartOffset(1000);
        view.startAnimation(anim2);
    }
}
