/*
 * Gallery that reports user scrolls and flings to an optional LoadCallback before its normal
 * handling. Each scroll step calls onError, and each fling calls onSuccess.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SPGallery extends Gallery {
	private static final String logTag = SPGallery.class.getSimpleName();

	// / properties
	private LoadCallback callback;

	// / override
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Checked on every call, since the callback stays null until setCallback is used and can
		// be set back to null.
		if (callback != null)
			callback.onError();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (callback != null)
			callback.onSuccess();
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	// / procedures
	public void setCallback(LoadCallback callback) {
		// Replaces any earlier callback; passing null turns reporting off.
		this.callback = callback;
	}

	// / constructors
	public SPGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SPGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SPGallery(Context context) {
		super(context);
	}
}
