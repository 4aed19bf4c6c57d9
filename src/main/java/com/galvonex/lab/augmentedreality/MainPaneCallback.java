/*
 * When the dialog is done, reads and resets the search manager's error code. Code 10002 opens the
 * search page and clears DeepLinkRouter's stored state. Any other code sends message 1 to the sync
 * handler, but only if sync is enabled.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.search.DialogListener;

class MainPaneCallback implements DialogListener {
	final SPMainPane pane;

	MainPaneCallback(SPMainPane outer) {
		pane = outer;
	}

	@Override
	public boolean onDialogDone() {
		int requestCode = pane.searchManager.getErrorCode();
		// Resetting to 0 before branching means a given code is handled only once.
		pane.searchManager.setErrorCode(0);
		
		if (requestCode == 10002) {
			pane.openSearchPage();
			DeepLinkRouter.getInstance().clearStored(pane);
		} else if (pane.syncEnabled) {
			pane.syncHandler.sendEmptyMessage(1);
		}
		return false;
	}

}
