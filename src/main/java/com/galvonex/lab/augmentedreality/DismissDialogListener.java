/*
 * Dialog button handler for the basic info pane that cancels the dialog it belongs to, whichever
 * button was pressed.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	DismissDialogListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
