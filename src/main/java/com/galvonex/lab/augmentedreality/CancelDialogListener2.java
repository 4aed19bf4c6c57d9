package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;

	CancelDialogListener2(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// Cancels rather than dismisses, so any cancel listener on the dialog also runs.
		dialog.cancel();
	}
}
