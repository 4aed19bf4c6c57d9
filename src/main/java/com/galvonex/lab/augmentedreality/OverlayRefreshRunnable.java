/*
 * Runnable that passes the renderer's currentPage to pageCallback.onPageChanged when run.
 */
package com.galvonex.lab.augmentedreality;

class OverlayRefreshRunnable implements Runnable {
	final ArGlRenderer renderer;

	OverlayRefreshRunnable(ArGlRenderer instance) {
		this.renderer = instance;
	}

	@Override
	public void run() {
		renderer.pageCallback.onPageChanged(renderer.currentPage);
		return;
	}
}
