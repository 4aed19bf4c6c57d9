/*
 * Hides the renderer's loading view when run, so it can be posted for later.
 */
package com.galvonex.lab.augmentedreality;

class ViewRefreshRunnable implements Runnable {

	final ArGlRenderer owner;
	
	ViewRefreshRunnable(ArGlRenderer c) {
		owner = c;
	}
	
	public void run() {
		owner.loadingView.hide();
	}
}
