/*
 * Dialog button handler for the basic info pane; its onClick does nothing for any button or
 * dialog.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	NeutralDialogListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	}
}
