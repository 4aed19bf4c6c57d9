/*
 * Animation listener that makes the pane's bottom text invisible once an animation ends, and
 * ignores start and repeat events.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.animation.Animation;

/** Hides the bottom text when its animation ends */
class BottomTextHideListener implements Animation.AnimationListener {
    final SPMainPane pane;

    BottomTextHideListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * INVISIBLE keeps the text's layout space, so neighbouring views do not shift when it hides.
     */
    public void onAnimationEnd(Animation animation) {
        pane.bottomText.setVisibility(View.INVISIBLE);
    }
}
