package com.galvonex.lab.augmentedreality;

/**
 * Shows the splash pane's database failure on the UI thread.
 */
class DbInitErrorRunnable implements Runnable {
	final SPSplashPane pane;

	DbInitErrorRunnable(SPSplashPane pane) {
		this.pane = pane;
	}

	@Override
	public void run() {
		pane.showDbInitError();
	}
}
