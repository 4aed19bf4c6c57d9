/*
 * Opens the activity the application returns for index 7, telling it which mode to start with
 * based on the saved locate-type preference.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.ar.prefs.Preferences;

/** Handler for clicks on location button */
class LocationButtonClickListener implements View.OnClickListener {
    final SPMainPane pane;

    LocationButtonClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(View v) {
        int locateType = Preferences.getInt(pane, "pref_locate_type");
        Bundle bundle = new Bundle();

        // Locate type 1 sends start_with 1 and type 3 sends start_with 2. Any other value sends an
        // empty bundle, so the extra is absent.
        if (locateType == 1)
            bundle.putInt("start_with", 1);
        else if (locateType == 3)
            bundle.putInt("start_with", 2);

        Intent intent = new Intent(pane, ((SPApp) pane.getApplication()).getActivityClass(7));
        intent.putExtras(bundle);
        pane.startActivity(intent);
    }
}
