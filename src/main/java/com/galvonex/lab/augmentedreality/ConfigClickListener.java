/*
 * Forwards a click on the config button to the main pane's menu handling, passing the id that the
 * name main_config resolves to.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

/** Handler for clicks on config button */
class ConfigClickListener implements View.OnClickListener {
    final SPMainPane pane;

    ConfigClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(View v) {
        pane.onMenuAction(AppUtils.getResourceId(pane, "id", "main_config"));
    }
}
