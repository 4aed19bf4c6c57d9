/*
 * Runnable that, when run, simulates a tap on the navigation pane's go button through
 * performClick.
 */
package com.galvonex.lab.augmentedreality;

class ClickRunnable implements Runnable {
	final SPNavigationPane pane;

	ClickRunnable(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void run() {
		pane.goButton.performClick();
	}
}
