/*
 * Yields the CPU in a loop until delayMillis have passed since the overlay's last draw, posts its
 * tick callback once, then clears the overlay's timerThread.
 */
package com.galvonex.lab.ar.map;

class TimeoutThread extends Thread {
	final CircleLocationOverlay overlay;

	TimeoutThread(CircleLocationOverlay overlay) {
		super();
		this.overlay = overlay;
	}

	@Override
	public void run() {
		boolean shouldYield = true;
		for (;;) {
			if (!shouldYield) {
				break;
			}

			// Draws during the wait move lastDrawMillis forward, which pushes the tick back.
			if (System.currentTimeMillis() - overlay.lastDrawMillis >= overlay.delayMillis) {
				overlay.handler.post(overlay.callbackRunnable);
				shouldYield = false;
			}
			Thread.yield();
		}
		overlay.timerThread = null;
	}
}
