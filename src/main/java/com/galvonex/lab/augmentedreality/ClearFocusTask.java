/*
 * Runnable that resets the adapter's focusedKey to the empty string when it runs.
 */
package com.galvonex.lab.augmentedreality;

class ClearFocusTask implements Runnable {
	final CustomFormAdapter pane;
	final String key;

	ClearFocusTask(CustomFormAdapter pane, String key) {
		super();
		this.pane = pane;
		this.key = key;
	}

	@Override
	public void run() {
		pane.focusedKey = "";
	}
}
