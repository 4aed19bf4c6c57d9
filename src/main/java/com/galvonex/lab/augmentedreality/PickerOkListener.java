/*
 * OK button of the picker dialog. It posts onConfirm to the container when no view in searchTable
 * is tagged true, and onCancel otherwise.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.view.View;

class PickerOkListener implements DialogInterface.OnClickListener {
	final PickerDialogTask picker;

	PickerOkListener(PickerDialogTask picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		View optionBtn = picker.pane.pane.searchTable.findViewWithTag(true);
		picker.container.post(optionBtn == null ? picker.onConfirm : picker.onCancel);
	}
}
