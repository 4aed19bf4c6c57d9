/*
 * Draws the image rotated so it points toward one search result, relative to the device heading.
 * The heading comes from the hosting SPSearchPane, and -1 (no reading yet) is treated as 0. The
 * view's tag holds the item index, and the canvas turns by the item's "aa" value minus the
 * heading.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

public class SPSearchPane$DirectionIconView extends ImageView {
	private static final String TAG = SPSearchPane$DirectionIconView.class
			.getSimpleName();

	private Context context;

	public SPSearchPane$DirectionIconView(Context ctx) {
		super(ctx);
		context = ctx;
	}

	public SPSearchPane$DirectionIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float bearing = ((SPSearchPane) context).bearing;
		float direction = bearing != -1.0F ? bearing : 0.0F;
		Drawable image = getDrawable();
		// The tag must hold an integer string, or parseInt throws.
		int idx = Integer.parseInt(getTag().toString());
		int w = image.getIntrinsicWidth();
		int h = image.getIntrinsicHeight();
		JSONObject target = ((SPSearchPane) context).dataHelper.getItem(idx);
		// super.onDraw is never called, so when no item matches, nothing is drawn.
		if (target != null) {
			float bearingTo = (float) target.optDouble("aa");
			canvas.save();
			canvas.rotate(bearingTo - direction, w / 2.0F, h / 2.0F);
			image.draw(canvas);
			canvas.restore();
		}
	}
}
