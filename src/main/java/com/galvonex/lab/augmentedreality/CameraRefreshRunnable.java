/*
 * Wraps a frame redraw of the camera view so it can be posted to a handler.
 */
package com.galvonex.lab.augmentedreality;

class CameraRefreshRunnable implements Runnable {
	final SPCameraView view;

	CameraRefreshRunnable(SPCameraView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.drawFrame();
	}
}
