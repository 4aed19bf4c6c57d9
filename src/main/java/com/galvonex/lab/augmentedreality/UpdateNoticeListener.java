package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

/**
 * OK of the update notice: cancels the dialog, then asks the activity to sync.
 */
class UpdateNoticeListener implements DialogInterface.OnClickListener {

	final SPSocialActivity activity;

	UpdateNoticeListener(SPSocialActivity context) {
		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.cancel();
		activity.requestSync();
	}
}
