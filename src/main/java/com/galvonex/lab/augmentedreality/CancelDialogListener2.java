package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;

	CancelDialogListener2(final SPPOIBasicInfoPane paramSPPOIBasicInfoPane)
	{
		this.pane = paramSPPOIBasicInfoPane;
	}

	@Override
	public void onClick(final DialogInterface paramDialogInterface, final int paramInt)
	{
		// Cancels rather than dismisses, so any cancel listener on the dialog also runs.
		paramDialogInterface.cancel();
	}
}
