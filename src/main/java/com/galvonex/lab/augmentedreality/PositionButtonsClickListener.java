/*
 * One click handler shared by three buttons on the position pane. Address search opens dialog 1,
 * county search opens dialog 0, and the GPS button moves the map to the best known location.
 */
package com.galvonex.lab.augmentedreality;

import android.location.Location;
import android.view.View;

class PositionButtonsClickListener implements View.OnClickListener {
  final SPConfigPositionPane pane;

  PositionButtonsClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View view) {
    if (view.equals(pane.addressSearchButton))
      pane.showDialog(1);
    else if (view.equals(pane.gpsButton)) {
      // With no location, a toast shows the "location_gps_disabled" string. Otherwise the toast
      // names the provider, and degrees are truncated to microdegrees, so 121.5 becomes 121500000.
      Location location = pane.locator.getBestLocation();
      if (location != null) {
        pane.showToast(location.getProvider());
        pane.moveToLatLng((int) (location.getLatitude() * 1E6),
            (int) (location.getLongitude() * 1E6));
      } else
        pane.showToast(pane.getResources()
            .getText(AppUtils.getResourceId(pane, "string", "location_gps_disabled"))
            .toString());
    } else if (view.equals(pane.countySearchButton))
      pane.showDialog(0);
  }
}
