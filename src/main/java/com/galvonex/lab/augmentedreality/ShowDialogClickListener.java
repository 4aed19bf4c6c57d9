/*
 * Opens the info pane's dialog 0 on click.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
  final SPPOIMoreInfoPane pane;

  ShowDialogClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(View v) {
    this.pane.showDialog(0);
  }
}
