// Stand-in for the Google Maps v1 add-on class (not served by any registry); only the members the app calls. Draws no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map surface: keeps a centre and a zoom level, projects linearly (256 px for 360 degrees
 * at zoom 0, doubling per level), draws its overlays (shadow pass first), lays out children that
 * carry MapView.LayoutParams at their points, pans on drag and passes taps to the overlays.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final double EQUATOR_METERS = 40075016.686;
	private static final int DEFAULT_SIZE = 320;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private int centerLatE6;
	private int centerLngE6;
	private int zoomLevel = MIN_ZOOM;
	private float downX, downY, lastX, lastY;
	private boolean moved;

	public MapView(Context context, AttributeSet attrs) {
		// No apiKey attribute is read or required here, whereas the real MapView refuses to build
		// from XML without one.
		super(context, attrs);
		if (getBackground() == null)
			setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
	}

	/** Moves the centre (when given) and sets the zoom (clamped). */
	void moveTo(GeoPoint center, int zoom) {
		if (center != null) {
			centerLatE6 = center.getLatitudeE6();
			centerLngE6 = center.getLongitudeE6();
		}
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		// This is always 21 here, while the real map's maximum depends on the tiles available at
		// the current centre.
		return MAX_ZOOM;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(centerLatE6, centerLngE6);
	}

	public Projection getProjection() {
		final double ppd = pixelsPerDegree(zoomLevel);
		final int w = viewWidth(), h = viewHeight();
		final int lat = centerLatE6, lng = centerLngE6, zoom = zoomLevel;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = (int) Math.round(w / 2.0 + (in.getLongitudeE6() - lng) / 1E6 * ppd);
				// The real MapView uses a Mercator projection, so away from the equator its y
				// values drift from this linear one.
				out.y = (int) Math.round(h / 2.0 - (in.getLatitudeE6() - lat) / 1E6 * ppd);
				return out;
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters * 256.0 * (1 << zoom) / EQUATOR_METERS);
			}
		};
	}

	private GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree(zoomLevel);
		return new GeoPoint((int) (centerLatE6 - (y - viewHeight() / 2.0) / ppd * 1E6),
				(int) (centerLngE6 + (x - viewWidth() / 2.0) / ppd * 1E6));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// The boolean this returns is ignored here, whereas the real MapView draws again at
			// once when an overlay returns true.
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || !isClickable())
			return false;
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(ev, this))
				return true;
		// The real MapView also zooms on pinch and double tap, but only one-finger drags and taps
		// are handled here.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop)
				moved = true;
			if (moved) {
				// Dragging the content right moves the centre left.
				moveTo(fromPixels(viewWidth() / 2f - (ev.getX() - lastX), viewHeight() / 2f - (ev.getY() - lastY)), zoomLevel);
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				GeoPoint p = fromPixels(ev.getX(), ev.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(p, this))
						break;
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x, y = lp.y;
			if (lp.point != null) {
				Point at = projection.toPixels(lp.point, null);
				x += at.x;
				y += at.y;
			}
			int horizontal = lp.alignment & 0x07, vertical = lp.alignment & 0x70;
			if (horizontal == 0x01)
				x -= w / 2;
			else if (horizontal == 0x05)
				x -= w;
			if (vertical == 0x10)
				y -= h / 2;
			else if (vertical == 0x50)
				y -= h;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	/**
	 * Places a child at a map point plus a pixel offset; alignment uses Gravity's bits.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		static final int TOP_LEFT = 0x33;
		public static final int BOTTOM_CENTER = 0x51;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
