/*
 * Postable task that hands the controller's visible item indexes to its rotation callback.
 */
package com.galvonex.lab.augmentedreality;

class ProgressCallbackRunnable implements Runnable {

	final ArDisplayController owner;
	
	ProgressCallbackRunnable(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		owner.rotationCallback.onVisibleIndexes( owner.getVisibleIndexes() );
	}
}
