package com.galvonex.lab.augmentedreality;

/**
 * Posted task that asks the owner to redraw the reality view.
 */
class RefreshRunnable2 implements Runnable {

	final ArDisplayController owner;
	
	RefreshRunnable2(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		owner.invalidateReality();
	}
}
