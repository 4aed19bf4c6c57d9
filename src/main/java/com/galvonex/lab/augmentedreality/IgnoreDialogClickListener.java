/*
 * Dialog button listener that keeps a reference to the info pane; its click handler performs no
 * action of its own.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
  final SPPOIMoreInfoPane pane;

  IgnoreDialogClickListener(final SPPOIMoreInfoPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
