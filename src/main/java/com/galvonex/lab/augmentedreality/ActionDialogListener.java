/*
 * Dialog button handler that ignores which dialog and button were passed and hands every press to
 * the pane's openGoogleSearch.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ActionDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	ActionDialogListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		this.pane.openGoogleSearch();
	}
}
