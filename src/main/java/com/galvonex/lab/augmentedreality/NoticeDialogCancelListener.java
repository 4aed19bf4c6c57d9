/*
 * Dialog button handler that cancels the notice dialog on any button and does nothing else.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Handler that cancels the dialog on click */
class NoticeDialogCancelListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    NoticeDialogCancelListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
