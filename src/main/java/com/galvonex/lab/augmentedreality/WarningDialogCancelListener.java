/*
 * Dialog button handler that cancels the warning dialog, whatever button index it receives.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Handler that cancels the dialog on click */
class WarningDialogCancelListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    WarningDialogCancelListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
