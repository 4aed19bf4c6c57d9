/*
 * Flips the clicked view's selected state, so one click selects it and the next deselects it.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

/** Handler to process view selection toggle */
class ViewSelectToggleListener implements View.OnClickListener {
    final SPMainPane pane;

    ViewSelectToggleListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(View v) {
        v.setSelected(!v.isSelected());
    }
}
