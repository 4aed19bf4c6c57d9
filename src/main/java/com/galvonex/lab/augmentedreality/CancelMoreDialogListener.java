/*
 * Dialog button handler for the more-info pane that cancels the dialog it was clicked in,
 * whichever button was pressed.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CancelMoreDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIMoreInfoPane pane;

	CancelMoreDialogListener(final SPPOIMoreInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
