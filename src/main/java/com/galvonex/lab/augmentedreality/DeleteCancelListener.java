/*
 * Negative button of the favorite delete dialog. It does nothing, since the dialog closes on the
 * click. It keeps a reference to the click listener that built the dialog.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final FavoriteItemClickListener listener;

	DeleteCancelListener(FavoriteItemClickListener listener) {
		this.listener = listener;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing, dialog is closed on default
	}

}
