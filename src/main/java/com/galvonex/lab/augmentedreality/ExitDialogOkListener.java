package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Handler that closes the main pane when the dialog button is clicked */
class ExitDialogOkListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    ExitDialogOkListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    /**
     * Finishes the pane's activity whichever dialog button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        pane.finish();
    }
}
