/*
 * Marks a load as pending, which ends both poll loops, then resumes the controller's camera.
 */
package com.galvonex.lab.augmentedreality;

class CameraResumeRunnable implements Runnable {

	final ArDisplayController owner;
	
	CameraResumeRunnable(ArDisplayController c) {
		owner = c;
	}
	
	public void run() {
		owner.hasPendingLoad = true;
		owner.resumeCamera();
	}
}
