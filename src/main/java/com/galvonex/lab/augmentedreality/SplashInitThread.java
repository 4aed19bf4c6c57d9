package com.galvonex.lab.augmentedreality;

/**
 * Background setup after the splash animation; it continues on the view's UI thread.
 */
class SplashInitThread extends Thread {
	final SplashAnimationListener listener;

	SplashInitThread(SplashAnimationListener l) {
		listener = l;
	}

	@Override
	public void run() {
		ServiceConfig.getInstance().updateServiceFiles();
		if (!((SPApp) listener.pane.getApplication()).initDatabase()) {
			listener.view.post(new DbInitErrorRunnable(listener.pane));
		} else {
			listener.view.post(new SplashPostRunnable(this));
		}
	}
}
