/*
 * Dialog button handler that passes the id resolved from the resource name main_pos_info to the
 * pane's menu handling.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Handler that opens the position info menu action */
class MainPosInfoClickListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    MainPosInfoClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pane.onMenuAction(AppUtils.getResourceId(pane, "id", "main_pos_info"));
    }
}
