/*
 * Runs on the overlay's handler thread and calls the tick listener if one is still set.
 */
package com.galvonex.lab.ar.map;

class CallbackRunnable implements Runnable {
	final CircleLocationOverlay overlay;

	CallbackRunnable(CircleLocationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		if (overlay.tickListener != null) {
			overlay.tickListener.onTick();
		}
	}
}
