package com.galvonex.lab.augmentedreality;

class InitRunnable2 implements Runnable {

	final ArDisplayController owner;
	
	InitRunnable2(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		// Marks the camera active, then makes sure its surface exists.
		owner.hasPendingLoad = true;
		owner.resumeCamera();
	}
}
