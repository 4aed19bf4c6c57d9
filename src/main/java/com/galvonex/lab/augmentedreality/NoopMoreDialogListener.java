/*
 * Dialog button handler for the more-info pane whose onClick takes no action for any button.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class NoopMoreDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIMoreInfoPane pane;

	NoopMoreDialogListener(final SPPOIMoreInfoPane pane)
	{
		this.pane = pane;
	}

  @Override
  public void onClick(final DialogInterface dialog, final int which)
	{
	}
}
