/*
 * Posted by AuthTask to navigate with true on the UI thread.
 */
package com.galvonex.lab.augmentedreality;

class ShowLoginRunnable implements Runnable {
	final AuthTask task;

	ShowLoginRunnable(AuthTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.navigateNode(true);
	}

}
