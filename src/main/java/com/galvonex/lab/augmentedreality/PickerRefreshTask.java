/*
 * Runnable that has the activity populate the picker wheels in the given container, passing the
 * fixed name pickernode.
 */
package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

class PickerRefreshTask implements Runnable {
	final PickerDialogTask picker;
	final ViewGroup container;

	PickerRefreshTask(PickerDialogTask picker, ViewGroup container) {
		super();
		this.picker = picker;
		this.container = container;
	}

	@Override
	public void run() {
		picker.pane.pane.populatePicker("pickernode", container);
	}
}
