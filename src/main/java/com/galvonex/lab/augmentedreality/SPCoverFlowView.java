/*
 * Gallery that, unless the config flag main_service_without_fling is set, overlaps items with
 * negative spacing and gives each child a 3D camera transform based on its distance from the
 * padded center. onSizeChanged computes the center and the scale limit.
 * getChildStaticTransformation converts that distance into a clamped rotation angle and a scale
 * ratio, and applyTransform turns them into the child's matrix. With the flag set, static
 * transformations, fading edges and touch-down handling are switched off.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvonex.lab.ar.util.CommonUtils;

public class SPCoverFlowView extends Gallery {
	private static final String logTag = SPCoverFlowView.class
			.getSimpleName();

	// / properties
	public static boolean withoutFling =
			AppUtils.getInstance().getConfig()
			.optBoolean("main_service_without_fling");
	
	// Camera for transformation image 
	private Camera mCamera = new Camera();
	// Relative depth for cyclopian view
	private int mDepthOffset = CommonUtils.dpToPx(-10);
	// Maximum rotation angle of items
	private int mVisibilityRange = 60;
	// Screen geometry
	// - Center of view
	private int mCenter;
	// - Padded center
	private int mPaddedCenter;
	// - Size of item
	private int mItemWidth;
	// - Item spacing
	private int mSpacing;
	// - Limit of the scale factor
	private int mScaleFactor;

	// / procedures
	private void initView(Context context) {
		Resources r = context.getResources();
		mItemWidth = (int) r.getDimension(
				AppUtils.getResourceId(context,
						"dimen", "main_serv_width"));
		mSpacing = (int) r.getDimension(
				AppUtils.getResourceId(context,
						"dimen", "main_serv_spacing"));
		// Selection callbacks then arrive only when a fling settles, not for every item passed.
		this.setCallbackDuringFling(false);
		if (!withoutFling)
			this.setSpacing(CommonUtils.dpToPx(-60));
		this.setHorizontalFadingEdgeEnabled(!withoutFling);
		// With these off, getChildStaticTransformation is not called and items are drawn flat.
		this.setStaticTransformationsEnabled(!withoutFling);
	}
	
	private void applyTransform(
			ImageView imageView, Transformation t,
			int rotationAngle, float scaleFactor) {
		// The camera is shared by all children, so its state is saved and restored around each
		// transform.
		mCamera.save();
		final Matrix matrix = t.getMatrix();
		final int height = imageView.getLayoutParams().height;
		final int width = imageView.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, 0.0f);
		if (rotation <= mVisibilityRange) {
			// Move along z-axis according to rotation
			float zDepth = mDepthOffset + (rotation * 4);
			// Squared scale factor
			float sqrScale = Math.min(scaleFactor * scaleFactor, mScaleFactor * mScaleFactor);
			// Horizontal offset
			float xTranslation = (rotationAngle > 0 ? 1 : -1) * mSpacing * sqrScale;
			// Example: angle 30, spacing 20 px and ratio 0.5 with limit 2 give a z shift of the
			// depth offset plus 120, sqrScale 0.25 and an x shift of +5 px.
			mCamera.translate(xTranslation, 0.0f, zDepth);
		}
		// Rotate camera along y-axis (vertical)
		mCamera.rotateY(rotationAngle);
		// Apply matrix changes
		mCamera.getMatrix(matrix);
		// Transform around the image center
		matrix.preTranslate(-width / 2, -height / 2);
		// The pre and post translations make the rotation pivot on the middle of the item's layout
		// size instead of its top-left corner.
		matrix.postTranslate(width / 2, height / 2);
		mCamera.restore();
	}
	
	@Override
	protected boolean getChildStaticTransformation(
			View child, Transformation t) {
		final int children = child.getWidth() / 2;
		final int halfHeight = child.getHeight() / 2;
		final int childCenter = children + child.getLeft();
		child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// A child exactly on the padded center gets angle 0 and ratio 0, so its only change is the
		// mDepthOffset shift along z.
		if (childCenter == mPaddedCenter) {
			applyTransform(
					(ImageView) child, t, 0, 0);
		} else {
			// Example: width 480 with no padding gives center 240; a child centred at 120 yields
			// ratio 0.5 and angle 30, while one centred at -60 yields 1.25 and 75, which is
			// clamped to 60.
			float scaleRatio = (float) (mPaddedCenter - childCenter) / mCenter;
			int rotationAngle = (int) (mVisibilityRange * scaleRatio);
			
			if (Math.abs(rotationAngle) > mVisibilityRange) {
				rotationAngle = (rotationAngle < 0 ? -mVisibilityRange : mVisibilityRange);
			}

			applyTransform(
					(ImageView) child, t, rotationAngle, scaleRatio); 
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false when fling is off means the gallery does not take the gesture that
		// begins with this touch.
		return withoutFling ? false : super.onDown(e);
	}
	
	@Override
	protected void onSizeChanged(
			int width, int height, int oldWidth, int oldHeight) {
		mCenter = getWidth() / 2;
		mPaddedCenter = (getWidth()
				- getPaddingLeft()
				- getPaddingRight()) / 2
				+ getPaddingLeft();
		// Caps the squared scale in applyTransform; for example, center 240 and item width 160
		// give 1.5, which rounds to 2.
		mScaleFactor = Math.round((float) mCenter / mItemWidth);
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	// / constructors
	public SPCoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SPCoverFlowView(Context context) {
		super(context);
		initView(context);
	}

	public SPCoverFlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
}
