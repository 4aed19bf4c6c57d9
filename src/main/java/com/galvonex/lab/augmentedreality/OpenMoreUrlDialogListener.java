/*
 * Dialog button handler that opens the more-info pane's pageUri with a VIEW intent, so the system
 * chooses an app to show it.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;

class OpenMoreUrlDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIMoreInfoPane pane;
	OpenMoreUrlDialogListener(final SPPOIMoreInfoPane pane)
  {
    this.pane = pane;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which)
  {
    final Intent intent = new Intent("android.intent.action.VIEW", this.pane.pageUri);
    this.pane.startActivity(intent);
  }
}
