/*
 * Runnable calling updateNavigation(false, false) on its route loader's navigation pane.
 */
package com.galvonex.lab.augmentedreality;

class ReloadRunnable implements Runnable {
	final RouteLoadRunnable loader;

	ReloadRunnable(RouteLoadRunnable loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.pane.updateNavigation(false, false);
	}
}
