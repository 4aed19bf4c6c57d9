/*
 * Sets the left and top padding of the splash image's parent in proportion to the parent's size.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

class SplashPaddingRunnable implements Runnable {

	final ImageView view;
	final SPSplashPane pane;


	SplashPaddingRunnable(SPSplashPane pane, ImageView view) {
		this.pane = pane;
		this.view = view;
	}

	@Override
	public void run() {
		ViewGroup container = (ViewGroup) view.getParent();
		int width, height;
		width = container.getWidth();
		height = container.getHeight();
		Point padding = new Point();
		// This scales 180 of 320 across and 122 of 480 down, so a 640 by 960 parent gets padding
		// 360 and 244. A parent not yet laid out has zero size and gets zero padding.
		padding.x = (int) ((float) width / 320f * 180f);
		padding.y = (int) ((float) height / 480f * 122f);

		container.setPadding(padding.x, padding.y, 0, 0);
	}
}
