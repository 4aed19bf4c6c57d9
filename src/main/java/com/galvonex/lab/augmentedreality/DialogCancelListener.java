/*
 * Dialog button handler that cancels the clicked dialog, so its cancel listener runs rather than a
 * plain dismiss.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final SPSocialActivity activity;

	DialogCancelListener(SPSocialActivity context) {
		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.cancel();
		return;
	}
}
