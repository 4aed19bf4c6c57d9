/*
 * Stops all location updates three seconds after a pause if the tracker is still paused by then.
 */
package com.galvonex.lab.ar.util;

class ResetThread extends Thread {

	final LocationTracker tracker;
	
	ResetThread(LocationTracker tracker) {
		this.tracker = tracker;
	}
	
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {}
		if (tracker.paused)
			tracker.stopAll();
		// Cleared whether or not updates were stopped, so the next pause can schedule another
		// thread.
		tracker.resetScheduled = false;
	}
}
