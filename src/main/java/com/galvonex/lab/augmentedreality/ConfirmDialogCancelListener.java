/*
 * Dialog button handler that cancels its dialog for any button index and leaves the main pane
 * untouched.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ConfirmDialogCancelListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    ConfirmDialogCancelListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
