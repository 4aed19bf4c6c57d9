/*
 * Runnable that stops navigation on the pane when run.
 */
package com.galvonex.lab.augmentedreality;

class UpdateRunnable implements Runnable {
	final SPNavigationPane pane;

	UpdateRunnable(SPNavigationPane instance) {
		this.pane = instance;
	}

	@Override
	public void run() {
		pane.stopNavigation();
	}
}
