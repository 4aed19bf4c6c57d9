/*
 * Dialog button handler that opens the position pane for a result. It seeds the pane with the
 * stored "pref_locate_lat" and "pref_locate_lng" values as int extras.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galvonex.lab.ar.prefs.Preferences;

class OpenPositionClickListener implements DialogInterface.OnClickListener {
  final SPConfigSearchPane pane;

  OpenPositionClickListener(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(pane, SPConfigPositionPane.class);
    Bundle extras = new Bundle();
    extras.putInt("lat", Preferences.getInt(pane, "pref_locate_lat"));
    extras.putInt("lng", Preferences.getInt(pane, "pref_locate_lng"));
    intent.putExtras(extras);
    // Request code 1000 is the value the search pane's onActivityResult receives when the position
    // pane returns.
    pane.startActivityForResult(intent, 1000);
  }
}
