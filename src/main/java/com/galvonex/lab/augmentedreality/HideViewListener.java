/*
 * Dialog button handler on the search pane that sets the pane as listener on the first locate-type
 * radio button again and hides the manuIcon view.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

class HideViewListener implements DialogInterface.OnClickListener {
  final SPConfigSearchPane pane;

  HideViewListener(SPConfigSearchPane pane) {
    this.pane = pane;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((RadioButton) pane.locateTypeGroup.getChildAt(0)).setOnCheckedChangeListener(pane);
    pane.manuIcon.setVisibility(View.GONE);
  }
}
