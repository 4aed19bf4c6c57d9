/*
 * LinearLayout that draws its children rotated about its own center by the rotation field,
 * skipping the rotate when the value is zero.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SPLoadingView extends LinearLayout {
	private static final String logTag = SPLoadingView.class
			.getSimpleName();

	// / properties
	private float rotation;

	// / constructors
	public SPLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SPLoadingView(Context context) {
		super(context);
	}
	
	// / override
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The save and restore keep the rotation from affecting anything drawn after the children.
		canvas.save();
		if (rotation != 0) {
			final float cx = this.getWidth() / 2;
			final float cy = this.getHeight() / 2;
			canvas.rotate(rotation, cx, cy);
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
