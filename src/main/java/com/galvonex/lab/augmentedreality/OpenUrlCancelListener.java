/*
 * Dialog button handler that cancels the dialog it was pressed in and starts nothing else,
 * whichever button was used.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class OpenUrlCancelListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;

	OpenUrlCancelListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
