/*
 * Dialog button handler that cancels its dialog; the pane reference is stored but not used.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class UpdateCancelListener implements android.content.DialogInterface.OnClickListener {
    final SPConfigUpdatePane pane;

    UpdateCancelListener(SPConfigUpdatePane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
