/*
 * Forwards a click on the about-us button to the main pane's menu handling, passing the id that
 * the name main_aboutus resolves to when the click happens.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

/** Handler for clicks on about us button */
class AboutUsClickListener implements View.OnClickListener {
    final SPMainPane pane;

    AboutUsClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(View v) {
        pane.onMenuAction(AppUtils.getResourceId(pane, "id", "main_aboutus"));
    }
}
