/*
 * Dialog button listener that keeps a reference to the info pane; its click handler performs no
 * action of its own.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
  final SPPOIMoreInfoPane pane;

  CloseDialogClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
