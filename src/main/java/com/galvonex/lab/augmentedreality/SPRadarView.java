/*
 * Custom view that draws a radar: three concentric filled and stroked circles, a fixed fan wedge
 * pointing up, an "N" label and one dot per point. onSizeChanged derives the geometry, while
 * setPoints, setHighlighted, setPointAngles, setNorthRotation and setSelectedIndex only store
 * state that the next onDraw reads. Points are drawn on a canvas turned by minus northRotation and
 * shifted to the ring's inset corner. Each dot's colour is layered: highlighted or normal first,
 * then the in-fan colour, then the selected colour on top.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.lab.ar.util.CommonUtils;

public class SPRadarView extends View {
  private final static String TAG = SPRadarView.class.getSimpleName();
  /**
   * Gap between the view edge and the ring. Added to half the stroke width, it gives centerOffset.
   */
  private final static float edgeMargin = CommonUtils.dpToPx(10.0f);
  private final static float northLabelY = edgeMargin - CommonUtils.dpToPx(1.0f);
  private final static float northLabelOffset = CommonUtils.dpToPx(4.0f);
  private final static float strokeWidth = CommonUtils.dpToPx(2.7f);
  private final static float pointRadius = CommonUtils.dpToPx(2.7f);
  private Paint strokePaint;
  private Paint fanPaint;
  private Paint textPaint;
  private int viewWidth, viewHeight, centerX, centerY, fanStartAngle, fanAngle;
  private Point[] points;
  /**
   * Indices from the last setHighlighted call, kept so the next call clears exactly those flags.
   */
  private int[] highlightedIndices = null;
  /**
   * One bearing in degrees per point, in the same order as points. Each is compared with
   * northRotation to decide whether that point lies inside the fan.
   */
  private float[] pointAngles;
  /**
   * -1 means no point is selected.
   */
  private int selectedIndex;
  /**
   * northRotation starts at -1, meaning no heading has been given yet; onDraw then treats it as 0.
   */
  private float centerOffset, outerRadius, middleRadius, innerRadius, northRotation;
  private RectF fanRect;
  /**
   * One flag per point. setPoints allocates it again whenever the points change.
   */
  private boolean[] pointHighlighted;
  private int
    circleColor1, circleColor2, circleColor3,
    strokeColor1, strokeColor2, strokeColor3,
    fanColor, focusedPointColor, normalPointColor, inFanColor, specialPointColor;
  /**
   * True only when the in-fan colour's alpha is non-zero, so a fully transparent colour switches
   * the in-fan pass off.
   */
  private boolean showInFan;

  public SPRadarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    strokePaint = new Paint();
    fanPaint = new Paint();
    textPaint = new Paint();
    initColors(context);
    northRotation = -1.0f;
    selectedIndex = -1;
  }

  public SPRadarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    strokePaint = new Paint();
    fanPaint = new Paint();
    textPaint = new Paint();
    initColors(context);
    northRotation = -1.0f;
    selectedIndex = -1;
  }

  public SPRadarView(Context context) {
    super(context);
    strokePaint = new Paint();
    fanPaint = new Paint();
    textPaint = new Paint();
    initColors(context);
    northRotation = -1.0f;
    selectedIndex = -1;
  }
  
  /**
   * Loads every colour by resource name under AppUtils.appId and sets a default 60 degree fan. Its
   * start angle, 270 - 30 = 240, centres the wedge on 270 degrees, which is straight up on an
   * Android canvas, where arc angles run clockwise from the positive x axis.
   */
  private void initColors(Context context) {
    fanAngle = 60;
    fanStartAngle = 270 - fanAngle / 2;
    Resources res = context.getResources();
    circleColor1 = res.getColor(res.getIdentifier("srch_radar_circle1_color", "color", AppUtils.appId));
    circleColor2 = res.getColor(res.getIdentifier("srch_radar_circle2_color", "color", AppUtils.appId));
    circleColor3 = res.getColor(res.getIdentifier("srch_radar_circle3_color", "color", AppUtils.appId));
    strokeColor1 = res.getColor(res.getIdentifier("srch_radar_stroke1_color", "color", AppUtils.appId));
    strokeColor2 = res.getColor(res.getIdentifier("srch_radar_stroke2_color", "color", AppUtils.appId));
    strokeColor3 = res.getColor(res.getIdentifier("srch_radar_stroke3_color", "color", AppUtils.appId));
    fanColor = res.getColor(res.getIdentifier("srch_radar_fan_color", "color", AppUtils.appId));
    focusedPointColor = res.getColor(res.getIdentifier("srch_radar_point_focused_color", "color", AppUtils.appId));
    normalPointColor = res.getColor(res.getIdentifier("srch_radar_point_normal_color", "color", AppUtils.appId));
    inFanColor = res.getColor(res.getIdentifier("srch_radar_point_in_fan_color", "color", AppUtils.appId));
    specialPointColor = res.getColor(res.getIdentifier("srch_radar_point_special_color", "color", AppUtils.appId));
    showInFan = Color.alpha(inFanColor) != 0;
    
    strokePaint.setColor(strokeColor1);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    strokePaint.setStrokeWidth(strokeWidth);

    fanPaint.setColor(fanColor);
    fanPaint.setAntiAlias(true);

    textPaint.setColor(res.getColor(res.getIdentifier("srch_radar_text_color", "color", AppUtils.appId)));
    textPaint.setAntiAlias(true);
    textPaint.setStrokeWidth(4.0f);
    textPaint.setTextSize(CommonUtils.dpToPx(10.4f));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setFakeBoldText(true);
  }
  
  public void setNorthRotation(float angle) {
    northRotation = angle;
  }
  
  /**
   * Keeps the fan centred straight up: 90 gives a start angle of 225. Integer division means 45
   * starts at 248 and spans up to 293.
   */
  protected void setFanAngle(int angle) {
    fanAngle = angle;
    fanStartAngle = 270 - fanAngle / 2;
  }
  
  /**
   * The array is kept as given. Once the in-fan colour is visible, it needs an entry for every
   * point.
   */
  protected void setPointAngles(float[] angles) {
    pointAngles = angles;
  }
  
  public Point[] getPoints() {
    return points;
  }
  
  public float getOuterRadius() {
    return outerRadius;
  }
  
  protected void setSelectedIndex(int index) {
    selectedIndex = index;
  }
  
  protected int getFanAngle() {
    return fanAngle;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();

    Paint fillPaint = new Paint();
    fillPaint.setAntiAlias(true);

    // draw circles
    fillPaint.setColor(circleColor1);
    canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);
    fillPaint.setColor(circleColor2);
    canvas.drawCircle(centerX, centerY, middleRadius, fillPaint);
    fillPaint.setColor(circleColor3);
    canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

    strokePaint.setColor(strokeColor1);
    canvas.drawCircle(centerX, centerY, outerRadius, strokePaint);
    strokePaint.setColor(strokeColor2);
    canvas.drawCircle(centerX, centerY, middleRadius, strokePaint);
    strokePaint.setColor(strokeColor3);
    canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
    
    // The fan is drawn before the canvas rotates, so it stays pointing up on screen while the
    // points turn beneath it.
    canvas.drawArc(fanRect, fanStartAngle, fanAngle, true, fanPaint);

    if (northRotation == -1f)
      northRotation = 0f;
    // After the step above, northRotation is no longer -1 here, so only a null points array skips
    // the point drawing.
    if (northRotation != -1f && points != null) {
      // Turning the canvas by the negative heading rotates the points so that whatever lies at the
      // current heading falls inside the fixed fan.
      canvas.rotate(-northRotation, centerX, centerY);

      // The label sits at the top of the ring in the rotated frame. It is turned back about a spot
      // 4dp above its baseline, so the letter circles the ring but stays upright.
      canvas.save();
      canvas.translate(centerX, northLabelY);
      canvas.rotate(northRotation, 0.0f, -northLabelOffset);
      canvas.drawText("N", 0, 0, textPaint);
      canvas.restore();
      // draw all location points
      canvas.translate(centerOffset, centerOffset);
      int pointLength = points.length;
      for (int i = 0; i < pointLength; i++) {
        // pointHighlighted must come from setPoints for this same array, or this index would fall
        // outside it.
        if (pointHighlighted[i]) {
          // draw highlighted points
          Point pt = points[i];
          fillPaint.setColor(focusedPointColor);
          canvas.drawCircle(pt.x, pt.y, pointRadius, fillPaint);
        } else {
          Point pt = points[i];
          fillPaint.setColor(normalPointColor);
          canvas.drawCircle(pt.x, pt.y, pointRadius, fillPaint);
        }
        if(showInFan && i != selectedIndex) {
          // fanAngle / 2 is integer division done before widening to float, so 60 gives 30.
          float halfAngle = fanAngle / 2, angle = pointAngles[i];
          float deltaAngle = Math.abs(northRotation - angle);
          // The second test handles wrap-around. A heading of 350 and a point at 5 differ by 345,
          // which is at least 330 for a 60 degree fan, so that point counts as inside the fan.
          if (deltaAngle <= halfAngle || deltaAngle >= (360.0f - halfAngle)) {
            Point pt = points[i];
            fillPaint.setColor(inFanColor);
            canvas.drawCircle(pt.x, pt.y, pointRadius, fillPaint);
          }
        }
        // Drawn last, so the selected colour covers the highlight colour, and the in-fan pass
        // above already skipped this index.
        if (selectedIndex != -1 && i == selectedIndex) {
          // draw selected point
          Point pt = points[i];
          fillPaint.setColor(specialPointColor);
          canvas.drawCircle(pt.x, pt.y, pointRadius, fillPaint);
        }
      }
    }

    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    viewWidth = w;
    viewHeight = h;
    centerX = w / 2;
    centerY = h / 2;
    // With a 200px wide view, a 10px margin and a 2.7px stroke, centerOffset is 11.35. That gives
    // an outer radius of 88.65, a middle radius of 59.1 and an inner radius of 29.55. The radii
    // use only the width, while fanRect uses both width and height.
    centerOffset = edgeMargin + (strokeWidth / 2.0f);
    outerRadius = centerX - centerOffset;
    middleRadius = outerRadius * 2.0f / 3.0f;
    innerRadius = outerRadius / 3.0f;
    fanRect = new RectF(centerOffset, centerOffset, viewWidth - centerOffset, viewHeight - centerOffset);
  }

  /**
   * Clears only the previously highlighted indices and then sets the new ones, so no full reset is
   * needed. Call it after setPoints, with a non-null array whose indices all lie within points.
   */
  public void setHighlighted(int[] indices) {
    if (highlightedIndices != null)
      for (int i : highlightedIndices)
        pointHighlighted[i] = false;
    highlightedIndices = indices;
    for (int i : highlightedIndices)
      pointHighlighted[i] = true;
  }

  /**
   * New points drop all highlight state, because old indices may not fit the new array.
   */
  public void setPoints(Point[] pts) {
    points = pts;
    pointHighlighted = (points == null ? null : new boolean[points.length]);
    highlightedIndices = null;
  }
}
