package com.galvonex.lab.ar.util;

import android.content.DialogInterface;

/**
 * Used for the OK button in createAlertDialog; its only effect is closing the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	/** Dismisses the dialog when the button is clicked. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
