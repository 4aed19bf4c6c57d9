/*
 * Opens the app's store page when the new-version dialog's button is pressed, building a market
 * details URI from AppUtils.appId and starting it from the main pane.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Handler of the new version dialog: opens the app's store page. */
class NewAppOkListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    NewAppOkListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    /**
     * Every button wired to this listener opens the page, since which is not checked.
     */
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + AppUtils.appId));
        pane.startActivity(intent);
    }
}
