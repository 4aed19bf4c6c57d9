/*
 * FrameLayout that rotates its children by the azimuth given to setAngles. Once the pitch in
 * values[1] passes 30 degrees it also tilts them in 3D with a Camera, both transforms pivoting on
 * the view's center. setAngles only stores the inputs, and the transform is built in dispatchDraw.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SPNaviFingerView extends FrameLayout {
	private static final String logTag = SPNaviFingerView.class
			.getSimpleName();

	// / properties
	private float rotation;
	private float offset;
	private float[] values;
	
	// / override
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A null values array counts as zero pitch, so no tilt is applied.
		final float pitch = (values == null) ? 0 : values[1];
		final float cx = this.getWidth() / 2;
		final float cy = this.getHeight() / 2;
		
		canvas.save();
		
		Matrix matrix = new Matrix();
		Camera camera = new Camera();
		float absPitch = Math.abs(pitch);
		float absRotation = Math.abs(rotation);
		// Example: pitch 50 and azimuth 60 give tiltX -80, then tiltY 30 and tiltX -110; rotateY
		// receives -30 because the azimuth is positive.
		if (absPitch > 30.0f) {
			float tiltX = -pitch - 30.0f;
			float tiltY = 0.0f;
			if (absRotation > 30.0f) {
				tiltY = absRotation - 30.0f;
				if (absRotation <= 90.0f) {
					tiltX -= tiltY;
				} else if (absRotation > 90.0f && absRotation < 120.0f) {
					tiltY = 60.0f;
					tiltX -= tiltY;
				} else if (absRotation <= 180.0f) {
					tiltY = 180.0f - absRotation;
					tiltX -= tiltY + 60.0f;
				}
			}
			camera.rotateX(tiltX); 
			camera.rotateY(tiltY * ((rotation < 0.0f) ? 1 : -1));
		}
		camera.getMatrix(matrix);
		
		canvas.rotate(rotation, cx, cy);
		matrix.preTranslate(-cx, -cy);
		matrix.postTranslate(cx, cy);
		canvas.concat(matrix);
		
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	// / procedures
	public void setAngles(float azimuth, float roll, float[] values) {
		this.rotation = azimuth;
		this.offset = roll;
		// The array is kept by reference and read on each draw; this method does not invalidate,
		// so callers must request the redraw.
		this.values = values;
	}
	
	// / constructors
	public SPNaviFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
