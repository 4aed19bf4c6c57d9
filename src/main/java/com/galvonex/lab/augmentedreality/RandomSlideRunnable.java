/*
 * Starts one cycle of a repeating slide. A random view from the list slides up into place over 500
 * ms, and the chained slide listeners later hide it and post self again.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.TranslateAnimation;

import java.util.List;
import java.util.Random;

class RandomSlideRunnable implements Runnable {
    final SPMainPane pane;
    final Random random;
    final int count;
    final List views;
    Runnable self;

    RandomSlideRunnable(SPMainPane spMainPane, Random random, int lastIndex, List list) {
        super();
        pane = spMainPane;
        this.random = random;
        count = lastIndex;
        views = list;
        self = this;
    }

    public void run() {
        // nextInt(count + 1) returns 0 through count inclusive, so count is the last list index;
        // with count 2, the index is 0, 1 or 2.
        int idx = random.nextInt(count + 1);
        View v = (View) views.get(idx);
        TranslateAnimation anim = new TranslateAnimation(0, 0, v.getHeight(), 0);
        anim.setAnimationListener(new SlideInAnimationListener(this, v));
        anim.setDuration(500);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(anim);
    }
}
