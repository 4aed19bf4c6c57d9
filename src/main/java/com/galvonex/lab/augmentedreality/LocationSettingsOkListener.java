/*
 * Dialog button handler that launches the system screen for location source settings from the main
 * pane, whichever button index arrives.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Handler that opens the device's location source settings */
class LocationSettingsOkListener implements DialogInterface.OnClickListener {
    final SPMainPane pane;

    LocationSettingsOkListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        pane.startActivity(intent);
    }
}
