/*
 * Runs on the UI thread after the profile name is cached: it sets up sharing with the task's
 * session, then navigates with true.
 */
package com.galvonex.lab.augmentedreality;

class AuthSuccessRunnable implements Runnable {

	final ProfileNameCallback callback;

	AuthSuccessRunnable(ProfileNameCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.task.activity.onShareSetup(callback.task.session);
		callback.task.activity.navigateNode(true);

	}
}
