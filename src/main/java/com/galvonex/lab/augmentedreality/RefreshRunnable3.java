package com.galvonex.lab.augmentedreality;

class RefreshRunnable3 implements Runnable {
	
	final ArGlRenderer owner;
	
	RefreshRunnable3(ArGlRenderer outer) {
		owner = outer;
	}
	
	@Override
	public void run() {
		// Asks the renderer to refresh, then shows its loading view.
		owner.requestRefresh();
    owner.loadingView.show();
	}

}
