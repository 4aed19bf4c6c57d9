/*
 * Acts on the feedback dialog's confirm button using the item index the pane saved earlier rather
 * than the which argument, then cancels the dialog.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvonex.lab.ar.prefs.Preferences;

/** Handler to process the choice made on the feedback dialog */
class FeedbackChoiceListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    FeedbackChoiceListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Index 0 opens the store page and index 2 only stops the reminder. Any other index, such
        // as 1, changes no preference.
        switch (pane.savedIndex) {
            case 0: // open the store page
                // The stop-remind flag is stored before the store activity is started.
                Preferences.setBoolean(pane, "pref_main_stop_remind_feedback", true);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + AppUtils.appId));
                pane.startActivity(intent);

                break;

            case 2: // stop reminding
                Preferences.setBoolean(pane, "pref_main_stop_remind_feedback", true);
                break;

            default:
                break;
        }

        dialog.cancel();
    }
}
