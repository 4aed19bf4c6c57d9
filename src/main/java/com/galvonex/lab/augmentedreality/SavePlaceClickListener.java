/*
 * Dialog button handler that records the chosen county and town spinner positions on the position
 * pane and moves the map to the town's coordinates.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteCursor;

import com.google.android.maps.GeoPoint;

class SavePlaceClickListener implements DialogInterface.OnClickListener {
  final SPConfigPositionPane pane;

  SavePlaceClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The selected town row must exist; its "lat" and "longt" columns are read as degrees.
    SQLiteCursor cursor = (SQLiteCursor) pane.townSpinner.getSelectedItem();
    pane.townIndex = pane.townSpinner.getSelectedItemPosition();
    pane.countyIndex = pane.countySpinner.getSelectedItemPosition();
    // Degrees are truncated to microdegrees for GeoPoint, so 24.5 becomes 24500000.
    pane.latE6 = (int) (cursor.getDouble(cursor.getColumnIndex("lat")) * 1E6);
    pane.lngE6 = (int) (cursor.getDouble(cursor.getColumnIndex("longt")) * 1E6);
    GeoPoint point = new GeoPoint(pane.latE6, pane.lngE6);
    pane.moveMapTo(point);
  }
}
