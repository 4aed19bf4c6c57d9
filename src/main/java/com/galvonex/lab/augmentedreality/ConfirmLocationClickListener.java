/*
 * Dialog button handler that ends the position pane with RESULT_OK and hands the map's current
 * center back to the caller.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

class ConfirmLocationClickListener implements DialogInterface.OnClickListener {
  final SPConfigPositionPane pane;

  ConfirmLocationClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The center is read in microdegrees, so 25.5 degrees arrives as 25500000. It goes out as the
    // "lat" and "lng" int extras, beside the address text shown in the pane.
    GeoPoint myPoint = pane.mapView.getMapCenter();
    Intent intent = new Intent();
    Bundle extras = new Bundle();
    extras.putInt("lat", myPoint.getLatitudeE6());
    extras.putInt("lng", myPoint.getLongitudeE6());
    extras.putString("address", pane.centerAddressView.getText().toString());
    intent.putExtras(extras);
    pane.setResult(Activity.RESULT_OK, intent);
    pane.finish();
  }
}
