/*
 * Draws the user's position as filled circles with an accuracy ring, using fixes from the shared
 * LocationTracker rather than the platform's own provider. enableMyLocation registers the overlay
 * for GPS and network fixes. Each fix replaces lastLocation, which getMyLocation converts and
 * drawMyLocation paints. Every draw records its time and, while a TickListener is set, starts a
 * TimeoutThread that posts a tick through the handler once the map has gone undrawn for
 * delayMillis. Touch events measure a drag from the down point and pass the offset to an
 * OffsetListener through DragRunnable on release.
 */
package com.galvonex.lab.ar.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

public class CircleLocationOverlay extends MyLocationOverlay implements
		DualLocationCallback {
	private static final String TAG = CircleLocationOverlay.class
			.getSimpleName();
	private static final float STROKE_WIDTH = CommonUtils.dpToPx(2.7f); // px
	private Paint strokePaint = new Paint();
	int delayMillis = 1000;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructed the overlay.
	 */
	final Handler handler = new Handler();
	final Runnable callbackRunnable = new CallbackRunnable(this);
	Thread timerThread;
	/**
	 * Set by each draw; TimeoutThread measures the quiet period from this time.
	 */
	long lastDrawMillis;
	TickListener tickListener;
	OffsetListener offsetListener;
	int dragDx;
	int dragDy;
	private final LocationTracker locationSource;
	private Location lastLocation;
	private boolean locationFailed;
	/**
	 * Ids returned by the tracker, which are needed to remove the GPS and network listeners;
	 * headingListenerId holds the network listener's id.
	 */
	private int locationListenerId = -1;
	private int headingListenerId = -1;
	private boolean paused;
	private boolean dragging;
	private int touchStartX;
	private int touchStartY;
	private int[] pulseColors;
	private Drawable pulseDrawable;
	private float accuracyRadius;
	private float innerRadius;
	private float outerRadius;
	private int strokeColor;
	private int circleColor1;
	private int circleColor2;
	private int circleColor3;

	public CircleLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		locationSource = AppUtils.locationService;
		Resources resources = context.getResources();
		circleColor1 = resources.getColor(AppUtils.getResourceId(context,
				"color", "loc_overlay_circle1_color"));
		circleColor2 = resources.getColor(AppUtils.getResourceId(context,
				"color", "loc_overlay_circle2_color"));
		circleColor3 = resources.getColor(AppUtils.getResourceId(context,
				"color", "loc_overlay_circle3_color"));
		strokeColor = resources.getColor(AppUtils.getResourceId(context,
				"color", "loc_overlay_stroke_color"));
		innerRadius = CommonUtils.dpToPx(6.0f); // px
		outerRadius = CommonUtils.dpToPx(8.0f); // px
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(STROKE_WIDTH);
		pulseDrawable = resources.getDrawable(AppUtils.getResourceId(context,
				"drawable", "map_circle_anim"));
		// The cast applies before the doubling, so an inner radius of 7.5 px gives a 14 px square.
		int size = (int) innerRadius * 2;
		pulseDrawable.setBounds(0, 0, size, size);
		String[] pulseColorStrings = resources.getStringArray(AppUtils
				.getResourceId(context, "array", "map_circle_color_array"));
		pulseColors = new int[pulseColorStrings.length];
		int i = 0;
		// Each entry goes through Color.parseColor, which throws IllegalArgumentException on a
		// string it cannot parse.
		for (int length = pulseColorStrings.length; i < length; i++) {
			pulseColors[i] = Color.parseColor(pulseColorStrings[i]);
		}
	}

	private void refresh() {
	}

	public void clearTickListener() {
		tickListener = null;
	}

	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	@Override
	public void onLocation(Location location) {
		lastLocation = location;
		refresh();
	}

	public void setTickListener(TickListener listener) {
		tickListener = listener;
	}

	@Override
	public void onNetworkLocation(Location location) {
		// Network and GPS fixes both overwrite the same field, so the most recent fix is drawn
		// whatever its accuracy.
		lastLocation = location;
		refresh();
	}

	@Override
	public synchronized void disableMyLocation() {
		if (!paused) {
			locationSource.removeGpsListener(locationListenerId);
			locationSource.removeNetworkListener(headingListenerId);
		}
	}

	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView,
			boolean shadow, long when) {
		lastDrawMillis = System.currentTimeMillis();
		// Only one timer thread runs at a time; the thread clears timerThread when it finishes,
		// which lets the next draw start another.
		if (tickListener != null && timerThread == null) {
			timerThread = new TimeoutThread(this);
			timerThread.start();
		}
		// The shadow pass is skipped, so the circles are drawn once per frame.
		if (!shadow && !paused) {
			drawMyLocation(canvas, mapView, lastLocation, getMyLocation(), when);
		}
		return super.draw(canvas, mapView, shadow, when);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location lastFix, GeoPoint myLocation, long when) {
		// After the superclass drawing throws once, it is not tried again and the circles below
		// are drawn instead.
		if (!locationFailed) {
			try {
				super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
			} catch (Exception e) {
				locationFailed = true;
			}
		}
		if ((locationFailed) && (lastLocation != null)) {
			Projection projection = mapView.getProjection();
			// The accuracy in meters is converted to pixels at the current zoom; an accuracy of
			// zero draws no ring.
			accuracyRadius = projection.metersToEquatorPixels(lastFix
					.getAccuracy());
			Point point = projection.toPixels(myLocation, null);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.save();

			// Each circle is stroked and then filled at the same radius, so the fill covers the
			// inner half of the stroke.
			if (accuracyRadius > 0.0f) {
				strokePaint.setColor(strokeColor);
				canvas.drawCircle(point.x, point.y, accuracyRadius, strokePaint);
				paint.setColor(circleColor3);
				canvas.drawCircle(point.x, point.y, accuracyRadius, paint);
			}
			strokePaint.setColor(Color.BLACK);
			canvas.drawCircle(point.x, point.y, outerRadius, strokePaint);
			paint.setColor(circleColor2);
			canvas.drawCircle(point.x, point.y, outerRadius, paint);
			paint.setColor(circleColor1);
			canvas.drawCircle(point.x, point.y, innerRadius, paint);
			canvas.restore();
		}
	}

	@Override
	public synchronized boolean enableMyLocation() {
		// Setting this flag first makes drawMyLocation use the circle drawing from the start.
		locationFailed = true;
		// Seeding from the tracker's best known fix lets a position show before any listener
		// callback arrives.
		lastLocation = this.locationSource.getBestLocation();
		locationListenerId = locationSource.addGpsListener(this);
		headingListenerId = locationSource.addNetworkListener(this);
		// The result tells whether either provider is enabled, not whether a fix exists.
		return ((locationSource.isGpsProviderEnabled())
				|| (locationSource.isNetworkProviderEnabled()));
	}

	@Override
	public GeoPoint getMyLocation() {
		// Returns null until a fix is known.
		return lastLocation == null ? null : new GeoCoordinate(
				lastLocation.getLatitude(), lastLocation.getLongitude())
				.toGeoPoint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent, MapView mapView) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			touchStartX = (int) motionEvent.getX();
			touchStartY = (int) motionEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			int x2 = (int) motionEvent.getX();
			int y2 = (int) motionEvent.getY();
			// The offset is measured from the down point: down at (100, 200) and a move to (130,
			// 180) give (30, -20).
			dragDx = (x2 - touchStartX);
			dragDy = (y2 - touchStartY);
			break;
		case MotionEvent.ACTION_UP:
			if (offsetListener != null) {
				// A release with no move reports a zero offset instead of the offset of an earlier
				// drag.
				if (!dragging) {
					dragDx = 0;
					dragDy = 0;
				}
				// Posting delays the listener call until this event has been handled; DragRunnable
				// reads dragDx and dragDy only when it runs.
				mapView.post(new DragRunnable(this));
			}
			break;
		}
		// The event is always passed on, so the map still pans.
		return super.onTouchEvent(motionEvent, mapView);
	}
}
