/*
 * Reacts to spinner selections on the position pane. A change on the county spinner reads the
 * "origarea" column of the selected cursor row and asks the pane to reload its towns for that
 * value.
 */
package com.galvonex.lab.augmentedreality;

import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.widget.AdapterView;

class AreaSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
  final SPConfigPositionPane pane;

  AreaSelectedListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onItemSelected(AdapterView parent, View view, int position, long id) {
    // Other spinners that share this listener fall through and nothing happens; clearing the
    // selection also does nothing.
    if (parent.equals(pane.countySpinner)) {
      SQLiteCursor cursor = (SQLiteCursor) parent.getItemAtPosition(position);
      int origarea = cursor.getInt(cursor.getColumnIndex("origarea"));
      pane.loadTowns(origarea);
    }
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
  }
}
