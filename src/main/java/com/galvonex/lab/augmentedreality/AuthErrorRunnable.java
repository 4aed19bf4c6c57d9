/*
 * Posted to the UI thread when the profile name lookup fails; it shows the session's dialog 2002.
 */
package com.galvonex.lab.augmentedreality;

class AuthErrorRunnable implements Runnable {

	final ProfileNameCallback callback;

	AuthErrorRunnable(ProfileNameCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.task.session.createDialog(2002).show();
	}
}
