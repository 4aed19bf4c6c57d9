/*
 * Runs on the UI thread after SplashInitThread's setup succeeds and starts the pane's update
 * check.
 */
package com.galvonex.lab.augmentedreality;

class SplashPostRunnable implements Runnable {
	final SplashInitThread thread;

	SplashPostRunnable(SplashInitThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.listener.pane.checkUpdateAndStart();
	}
}
