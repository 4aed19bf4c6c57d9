package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/**
 * Same as ExitDialogCancelListener: cancels the dialog, then requests a sync.
 */
class ExitDialogCancelListenerAlt implements DialogInterface.OnClickListener {
	final SPSocialActivity activity;

	ExitDialogCancelListenerAlt(SPSocialActivity context) {

		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.cancel();
		activity.requestSync();
	}
}
