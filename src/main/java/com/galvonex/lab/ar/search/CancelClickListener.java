/*
 * Routes a click on the error dialog's negative button back to DialogHelper.
 */
package com.galvonex.lab.ar.search;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogHelper helper;

    CancelClickListener(DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads errorCode when clicked, not when the dialog was built.
        helper.onErrorDismissed(helper.errorCode);
    }
}
