/*
 * Restarts the attached search when the error dialog's positive button is clicked.
 */
package com.galvonex.lab.ar.search;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final DialogHelper helper;

    RetryClickListener(DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false passes refresh=false to the new SearchThread.
        this.helper.startSearch(false);
    }
}
