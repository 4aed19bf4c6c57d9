/*
 * Posted by AuthTask when a profile name is cached; it navigates with true.
 */
package com.galvonex.lab.augmentedreality;

class ShowProfileRunnable implements Runnable {
	final AuthTask task;

	ShowProfileRunnable(AuthTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.navigateNode(true);

	}

}
