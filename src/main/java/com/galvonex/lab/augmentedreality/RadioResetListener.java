/*
 * Dialog button handler that checks the first locate-type radio button and then attaches the
 * search pane to it as the checked-change listener.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.widget.RadioButton;

class RadioResetListener implements DialogInterface.OnClickListener {
  final SPConfigSearchPane pane;

  RadioResetListener(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    RadioButton radioId = (RadioButton) pane.locateTypeGroup.getChildAt(0);
    radioId.setChecked(true);
    radioId.setOnCheckedChangeListener(pane);
  }
}
