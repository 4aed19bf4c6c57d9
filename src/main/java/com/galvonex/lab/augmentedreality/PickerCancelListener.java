/*
 * Negative button of the picker dialog. Cancelling leaves the dialog in tagStore, where
 * PickerDialogTask finds it and shows it again.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class PickerCancelListener implements DialogInterface.OnClickListener {
	final PickerDialogTask picker;

	PickerCancelListener(PickerDialogTask picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
