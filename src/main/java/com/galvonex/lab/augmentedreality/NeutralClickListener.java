/*
 * Dialog button handler whose onClick takes no action, leaving any effect of the press to the
 * dialog itself.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;

	NeutralClickListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
	}
}
