/*
 * Dialog button handler that only cancels the dialog it belongs to; the pane reference is kept but
 * not read here.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CustomDialogCancelListener implements DialogInterface.OnClickListener {
    final SPCustomPane pane;

    CustomDialogCancelListener(SPCustomPane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
