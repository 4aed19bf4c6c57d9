/*
 * FrameLayout that can draw its children rotated about a pivot and maps touches back through the
 * inverse rotation, so hit-testing matches what is on screen. setPivot builds both matrices
 * together. While the pivot is (0,0), drawing and touch dispatch pass through unchanged.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SPRealityView extends FrameLayout {
  private final static String TAG = SPRealityView.class.getSimpleName();
  private Matrix rotateMatrix = new Matrix();
  private Matrix inverseMatrix = new Matrix();
  private Rect invalidRect;
  private int pivotX, pivotY;
  private float[] touchPoints = new float[2];
  private Point translate = new Point();
  
  public SPRealityView(Context context) {
    super(context);
  }
  
  public SPRealityView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Redraws only invalidRect when one has been set, and otherwise the whole view.
   */
  protected void invalidateArea() {
    if(invalidRect == null)
      invalidate();
    else
      invalidate(invalidRect);
  }
  
  protected void setInvalidRect(Rect rect) {
    invalidRect = rect;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // A pivot at (0,0) counts as no rotation at all, whatever degree was passed to setPivot.
    if (pivotX == 0 && pivotY == 0)
      super.dispatchDraw(canvas);
    else {
      canvas.save();
      canvas.setMatrix(rotateMatrix);
      super.dispatchDraw(canvas);
      canvas.restore();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if(pivotX != 0 || pivotY != 0) {
      float[] ts = touchPoints;
      ts[0] = event.getX();
      ts[1] = event.getY();
      // mapPoints rewrites the array in place, so ts then holds the unrotated touch position.
      inverseMatrix.mapPoints(ts);
      event.setLocation(ts[0] + getLeft(), ts[1] + getTop());
      invalidateArea();
    }
    return super.dispatchTouchEvent(event);
  }

  public void setPivot(int x, int y) {
    // Defaults to -90 degrees, a quarter turn counterclockwise about the pivot.
    setPivot(x, y, -90);
  }

  public void setPivot(int x, int y, int degree) {
    pivotX = x;
    pivotY = y;
    rotateMatrix.reset();
    rotateMatrix.postRotate(degree, pivotX, pivotY);
    // The inverse is computed once here, so each touch event only needs a mapPoints call.
    rotateMatrix.invert(inverseMatrix);
  }

  public void setTranslate(int x, int y) {
    translate.x = x;
    translate.y = y;
  }
}
