/*
 * Dialog button handler that cancels the dialog it is attached to, regardless of which button was
 * pressed.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Handler that cancels the dialog on click */
class MainPosInfoDialogCancelListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    MainPosInfoDialogCancelListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
