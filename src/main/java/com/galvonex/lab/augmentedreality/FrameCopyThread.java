package com.galvonex.lab.augmentedreality;

import java.nio.ByteBuffer;

class FrameCopyThread extends Thread {
	final SPCameraView view;
	final byte[] data;

	FrameCopyThread(SPCameraView view, byte[] data) {
		this.view = view;
		this.data = data;
	}

	/**
	 * Copies the view's frame buffer into its bitmap and posts the update task.
	 */
	@Override
	public void run() {
		// Reads the view's frameBuffer, which must hold at least the bitmap's pixel bytes, or the
		// copy throws.
		ByteBuffer buffer = ByteBuffer.wrap(view.frameBuffer, 0,
				view.frameBuffer.length);
		view.bitmap.copyPixelsFromBuffer(buffer);
		view.handler.post(view.updateTask);
	}
}
