/*
 * Asks the owning ArGlRenderer to refresh and then shows its loading view, in that order, each
 * time it runs.
 */
package com.galvonex.lab.augmentedreality;

class RendererRefreshRunnable implements Runnable {
	
	final ArGlRenderer owner;
	
	RendererRefreshRunnable(ArGlRenderer outer) {
		owner = outer;
	}
	
	@Override
	public void run() {
		owner.requestRefresh();
    owner.loadingView.show();
	}

}
