/*
 * Forwards a click on a result row to the alert box at the same index. The list position must
 * therefore be a valid index into resultAlertBoxes.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
  final SPConfigSearchPane pane;

  ResultItemClickListener(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    pane.resultAlertBoxes[position].performClick();
  }
}
