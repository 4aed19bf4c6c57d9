package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/** Remembers the index of the chosen dialog item */
class DialogChoiceListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    DialogChoiceListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    /**
     * Stores the chosen item index. FeedbackChoiceListener reads it when the dialog is confirmed.
     */
    public void onClick(DialogInterface dialog, int which) {
        pane.savedIndex = which;
    }
}
