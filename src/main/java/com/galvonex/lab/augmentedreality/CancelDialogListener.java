/*
 * Dialog button listener holding a basic-info pane; its click handler ignores the dialog and
 * button and does nothing.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SPPOIBasicInfoPane pane;

	CancelDialogListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
