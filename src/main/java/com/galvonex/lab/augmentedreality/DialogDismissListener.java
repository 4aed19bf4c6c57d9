/*
 * Splash pane dialog button that dismisses the dialog, with no cancel handling or further action.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final SPSplashPane pane;

	DialogDismissListener(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void onClick(DialogInterface dialog, int pos) {
		dialog.dismiss();
	}
}
