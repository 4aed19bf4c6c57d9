/*
 * Runs when the location text animation finishes: it may chain the bottom text's hide animation,
 * then marks that text as selected.
 */
package com.galvonex.lab.augmentedreality;

import android.view.animation.Animation;

import org.json.JSONObject;

/** Selects the location text when its animation ends, optionally starting the hide animation */
class LocationTextAnimationListener implements Animation.AnimationListener {
    final SPMainPane pane;

    LocationTextAnimationListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        JSONObject config = AppUtils.getInstance().getConfig();
        // optBoolean yields false for a missing key, so the hide animation starts only when
        // main_location_text_inactive_hiding is true; the text is marked selected either way.
        if (config.optBoolean("main_location_text_inactive_hiding"))
            pane.bottomText.startAnimation(pane.bottomTextHideAnim);
        pane.bottomText.setSelected(true);
    }
}
