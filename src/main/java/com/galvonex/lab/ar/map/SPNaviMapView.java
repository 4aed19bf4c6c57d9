package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the navigation map and turns it by a degree around a pivot when drawing, so the map can
 * follow the device heading.
 */
public class SPNaviMapView extends FrameLayout {
	private float degree;
	private int pivotX;
	private int pivotY;

	public SPNaviMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	public void setPivot(int px, int py) {
		pivotX = px;
		pivotY = py;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(degree, pivotX, pivotY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
