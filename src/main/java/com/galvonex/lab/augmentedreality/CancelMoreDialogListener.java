package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CancelMoreDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIMoreInfoPane pane;

	CancelMoreDialogListener(final SPPOIMoreInfoPane paramSPPOIMoreInfoPane)
	{
		this.pane = paramSPPOIMoreInfoPane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// cancel, unlike dismiss, also runs the dialog's cancel listener if set.
		dialog.cancel();
	}
}
