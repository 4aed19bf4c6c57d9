/*
 * Dialog button handler that checks the third locate-type radio button. It then attaches the
 * search pane as the checked-change listener of the first radio button.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.widget.RadioButton;

class RadioSelectListener implements DialogInterface.OnClickListener {
  final SPConfigSearchPane pane;

  RadioSelectListener(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((RadioButton) pane.locateTypeGroup.getChildAt(2)).setChecked(true);
    ((RadioButton) pane.locateTypeGroup.getChildAt(0)).setOnCheckedChangeListener(pane);
  }
}
