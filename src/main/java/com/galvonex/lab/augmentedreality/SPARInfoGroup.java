/*
 * Draws the children of a frame layout from their drawing-cache bitmaps, turned about the vertical
 * axis by a 3D camera and then scaled. setRotationAngle and setScale only store values that the
 * next drawChild pass reads, and onLayout turns on caching for the first child so that child can
 * take this path.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SPARInfoGroup extends FrameLayout {

	private float rotation;
	private Paint paint;
	private float scale = 1.0f;

	public SPARInfoGroup(Context context) {
		super(context);
		initPaint();
	}

	public SPARInfoGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SPARInfoGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
	}

	public void setRotationAngle(float r) {
		this.rotation = r;
	}

	public void setScale(float s) {
		this.scale = s;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		Bitmap cache = child.getDrawingCache();

		// Without a cache bitmap the child is drawn normally, with no rotation or scale.
		if (cache == null) return super.drawChild(canvas, child, drawingTime);

		int left = child.getLeft();
		int top = child.getTop();

		int halfWidth = child.getWidth() / 2;
		int halfHeight = child.getHeight() / 2;

		// The center is in the group's coordinates: left 10 and width 100 give centerX 60.
		float centerX = left + halfWidth;
		float centerY = top + halfHeight;

		canvas.save();

		Matrix matrix = new Matrix();
		Camera camera = new Camera();

		camera.rotateY(rotation);
		camera.getMatrix(matrix);

		// The center is moved to the origin before the rotation and back after it, so the turn
		// happens about the child's center.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		// Scaling is about the group's origin, not the child's center: at scale 2 a center of (60,
		// 40) is drawn at (120, 80).
		matrix.postScale(scale, scale);

		canvas.concat(matrix);
		canvas.drawBitmap(cache, left, top, paint);

		canvas.restore();

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getChildAt(0).setDrawingCacheEnabled(true);
	}

}
