/*
 * Dialog button handler that opens the pane's pendingUri in another app with a VIEW intent;
 * PoiWebViewClient stores that address just before showing dialog 3.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.content.Intent;

class OpenUrlDialogListener implements DialogInterface.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	OpenUrlDialogListener(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		final Intent intent = new Intent("android.intent.action.VIEW", this.pane.pendingUri);
		this.pane.startActivity(intent);
	}
}
