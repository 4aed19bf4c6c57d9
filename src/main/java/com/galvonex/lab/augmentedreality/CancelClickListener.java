/*
 * Dialog button handler that closes the position pane with a cancelled result, so its caller gets
 * back no coordinates or address.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  final SPConfigPositionPane pane;

  CancelClickListener(SPConfigPositionPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    pane.setResult(Activity.RESULT_CANCELED);
    pane.finish();
  }
}
