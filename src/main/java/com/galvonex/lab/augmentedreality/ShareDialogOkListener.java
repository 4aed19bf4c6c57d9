/*
 * Confirm button of a share dialog: it starts sharing with the view captured when the dialog was
 * built, whichever button fired.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.view.View;

class ShareDialogOkListener implements DialogInterface.OnClickListener {
	final SPSocialActivity activity;
	final View view;

	ShareDialogOkListener(SPSocialActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		activity.startShare(view);
		return;
	}
}
