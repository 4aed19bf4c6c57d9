/*
 * Broadcast receiver that updates the update screen's buttons and dialogs. A download response
 * closes the progress dialog and re-enables either the install or the check button, depending on
 * whether a service file exists. An unzip response shows a result dialog and resets both buttons.
 * An intent without a result extra changes nothing.
 */
package com.galvonex.lab.augmentedreality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UpdateReceiver extends BroadcastReceiver {
    final SPConfigUpdatePane pane;

    UpdateReceiver(SPConfigUpdatePane pane) {
        super();
        this.pane = pane;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle ext;
        String result;

        if (action.equals("action_download_response")) {
            ext = intent.getExtras();
            result = ext.getString("downloadresult");

            if (result != null) {
                // The check is over, so a reopened screen offers it again.
                SPConfigUpdatePane.pendingAction = "";
                // A download result other than "success" or "fail" only closes the progress
                // dialog.
                if (pane.progressDialog != null)
                    pane.progressDialog.dismiss();

                if (result.equals("success")) {
                    // After a good download, install is offered only if a service file is present;
                    // otherwise the user can run the check again.
                    if (ServiceConfig.getInstance().hasServiceFile()) {
                        pane.installButton.setEnabled(true);
                    }
                    else {
                        pane.checkButton.setEnabled(true);
                    }
                }
                else if (result.equals("fail")) {
                    pane.checkButton.setEnabled(true);
                }
            }
        }
        else if (action.equals("action_unzip_response")) {
            ext = intent.getExtras();
            result = ext.getString("unzip");

            if (result != null) {
                if (pane.progressDialog != null)
                    pane.progressDialog.dismiss();

                if (result.equals("success")) {
                    // The success message has the app label appended to it.
                    pane.showDialog(pane.getString(AppUtils.getResourceId(pane, "string", "update_info")), pane.getString(AppUtils.getResourceId(pane, "string", "update_setup_success")) + AppUtils.appLabel);
                }
                else {
                    pane.showDialog(pane.getString(AppUtils.getResourceId(pane, "string", "update_info")), pane.getString(AppUtils.getResourceId(pane, "string", "update_setup_fail")));
                }

                // Whatever the unzip outcome, install is turned off, check is turned back on, and
                // the last update time is read again.
                pane.installButton.setEnabled(false);
                pane.checkButton.setEnabled(true);
                pane.lastUpdateView.setText(ServiceConfig.getInstance().getLastUpdateTime());
            }
        }
    }
}
