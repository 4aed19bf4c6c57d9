/*
 * Dialog button listener that calls selectNaviMode on the navigation pane for any button, ignoring
 * which one was pressed.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	final SPNavigationPane pane;

	DialogOkListener(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		pane.selectNaviMode();
	}
}
