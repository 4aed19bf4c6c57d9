/*
 * Cancel button of the picture dialog. It only cancels the dialog, leaving the picture, its file
 * and its extras entry in place.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class PictureDeleteCancelListener implements DialogInterface.OnClickListener {
	final PictureClickListener listener;

	PictureDeleteCancelListener(PictureClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
