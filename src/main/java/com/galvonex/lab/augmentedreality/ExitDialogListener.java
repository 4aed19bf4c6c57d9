/*
 * Dialog button handler that cancels the dialog first and then calls the activity's requestSync.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final SPSocialActivity activity;

	ExitDialogListener(SPSocialActivity context) {

		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.cancel();
		activity.requestSync();
	}
}
