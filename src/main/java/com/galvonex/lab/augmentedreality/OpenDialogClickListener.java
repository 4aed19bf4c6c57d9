/*
 * Click handler that asks the position pane to show its managed dialog with id 3.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class OpenDialogClickListener implements View.OnClickListener {
  final SPConfigPositionPane pane;

  OpenDialogClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    pane.showDialog(3);
  }
}
