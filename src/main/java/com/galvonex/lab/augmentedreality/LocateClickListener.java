/*
 * Click handler that opens the activity the app registers under id 100, passing it the stored
 * locate coordinates.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvonex.lab.ar.prefs.Preferences;

class LocateClickListener implements View.OnClickListener {
    final SPConfigSearchPane pane;

    LocateClickListener(SPConfigSearchPane pane) {
        this.pane = pane;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(pane, ((SPApp) pane.getApplication()).getActivityClass(100));
        Bundle bundle = new Bundle();
        // Coordinates are read from preferences as ints and sent as the "lat" and "lng" extras.
        bundle.putInt("lat", Preferences.getInt(pane, "pref_locate_lat"));
        bundle.putInt("lng", Preferences.getInt(pane, "pref_locate_lng"));
        intent.putExtras(bundle);
        // Request code 2000 lets the pane match the result in onActivityResult.
        pane.startActivityForResult(intent, 2000);
    }
}
