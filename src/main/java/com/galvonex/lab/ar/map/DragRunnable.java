/*
 * When run, passes the overlay's current drag offset to its offset listener.
 */
package com.galvonex.lab.ar.map;

class DragRunnable implements Runnable {
	final CircleLocationOverlay overlay;

	DragRunnable(CircleLocationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run()
{
		overlay.offsetListener.onOffsetChanged(overlay.dragDx, overlay.dragDy);
	}
}
