/*
 * Resumes the AR view: prepares the renderer, hides the loading view, then resumes the graphic
 * view.
 */
package com.galvonex.lab.augmentedreality;

class ResumeTask implements Runnable {
	final ArGlRenderer activity;

	ResumeTask(ArGlRenderer activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.prepareResume();
		activity.loadingView.hide();
		activity.graphicView.onResume();
	}
}
