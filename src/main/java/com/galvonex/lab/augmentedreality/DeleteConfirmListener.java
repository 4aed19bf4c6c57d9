package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards the view captured at construction to the activity's logout; which button fired
 * is ignored.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final SPSocialActivity activity;

	final View view;

	DeleteConfirmListener(SPSocialActivity context, View view) {
		this.activity = context;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startLogout(view);
		return;

	}
}
