/*
 * Cancels the clicked dialog, then asks the social activity to sync; it takes the same steps as
 * ExitDialogListener.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnClickListener {
	final SPSocialActivity activity;

	ExitDialogCancelListener(SPSocialActivity context) {

		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.cancel();
		activity.requestSync();
	}
}
