package com.galvonex.lab.ar.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compass rose of the map tab: a needle whose red half points north while the device faces the
 * given bearing.
 */
public class SPCompassView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path needle = new Path();
	private float bearing;

	public SPCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the device bearing in degrees from north; the needle turns the other way.
	 */
	public void a(float bearing) {
		this.bearing = bearing;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		canvas.save();
		canvas.rotate(-bearing, cx, cy);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, paint);
		for (int half = 0; half < 2; half++) {
			needle.reset();
			needle.moveTo(cx, half == 0 ? cy - r * 0.9f : cy + r * 0.9f);
			needle.lineTo(cx - r * 0.2f, cy);
			needle.lineTo(cx + r * 0.2f, cy);
			needle.close();
			paint.setColor(half == 0 ? Color.RED : Color.DKGRAY);
			canvas.drawPath(needle, paint);
		}
		canvas.restore();
	}
}
