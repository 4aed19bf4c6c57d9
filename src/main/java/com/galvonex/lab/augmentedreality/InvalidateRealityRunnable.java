/*
 * Wraps invalidateReality so it can be posted to run later.
 */
package com.galvonex.lab.augmentedreality;

class InvalidateRealityRunnable implements Runnable {

	final ArDisplayController owner;
	
	InvalidateRealityRunnable(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		owner.invalidateReality();
	}
}
