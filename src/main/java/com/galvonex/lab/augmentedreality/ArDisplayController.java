/*
 * Drives an augmented-reality viewport over a camera preview. In mode 0 it lays out a page of
 * search results as info windows and radar dots; in any other mode it turns a direction finger
 * toward a single target. Sensor values come in through onOrientationChanged and applyOrientation,
 * which rotate the radar, report the extra point's angle and post message 3 when info windows
 * await placement. Location fixes come in through onLocation or onNetworkLocation and either
 * refresh the distance and bearing or recentre and re-lay out the search. computeInfoLayout fills
 * per-item arrays that bindInfoWindows styles onto views and updateInfoWindows shifts by yaw and
 * pitch, while the searching flag locks paging from lockPage until clearBusy.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvonex.lab.ar.data.ResultBase;
import com.galvonex.lab.ar.data.SearchResult;
import com.galvonex.lab.ar.data.SingleResult;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.DualLocationCallback;
import com.galvonex.lab.ar.util.LocationCallback;
import com.galvonex.lab.ar.util.LocationTracker;
import com.galvonex.lab.ar.util.NetworkLocationCallback;
import com.galvonex.lab.ar.util.OrientationListener;
import com.galvonex.lab.ar.util.OrientationSensor;
import com.google.android.maps.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for controlling the AR viewport.
 *
 * This class utilises sensors and location services, as well as showing camera output.
 */
public class ArDisplayController extends BaseController implements DualLocationCallback, OrientationListener, CaptureSource {
    private static final String TAG = ArDisplayController.class.getSimpleName();
    //constants, resources and data
    protected Map drawableCache = new HashMap(); // frame drawables by template key
    private Map extraMap = new HashMap();
    private Map pointCache = new HashMap(); // frame sizes by template key
    /**
     * Registration ids returned by the location tracker and the orientation sensor. They stay -1
     * until startSensors or startOrientation registers, and stopSensors and stopOrientation pass
     * them back to remove the listeners.
     */
    private int orientationListenerId = -1, locationListenerId = -1, networkListenerId = -1;
    /**
     * Parsed templates keyed by template name. The "android" entry is the default frame, and
     * bindInfoWindows falls back to it for any key without a matching object. The field is null
     * when loading or parsing failed.
     */
    protected JSONObject templateJson;
    protected SearchResult dataSource; //current multi-point search result we display in the base class
    protected ArListener rotationCallback;
    /**
     * These arrays, together with infoKeys, cachedKeys and infoPoints, are indexed by absolute
     * item index, with the extra point last when there is one. computeInfoLayout reallocates them
     * at the full item count when it is called with force.
     */
    protected String[] infoTitles, infoDescs; // titles and descs for info windows
    protected float[] infoScales; // scale of each info window
    protected float zoomFactor; // factor used to multiply with degrees and get offset of info windows
    protected JSONArray cachedResults; // results including the extra point
    protected JSONObject config; // feature settings
    /**
     * cachedKeys holds one-shot template keys that bindInfoWindows consumes and then nulls.
     * infoKeys remembers the template each item was last styled with, so a window is only restyled
     * when its template changes.
     */
    protected String[] cachedKeys, infoKeys; // template keys of info windows
    /**
     * setRotationCallback clears this when the listener throws UnsupportedOperationException on
     * the probe call.
     */
    protected boolean notifyChanges = true; // whether selection changes are reported
    //view data
    protected SPCameraView cameraView;
    protected SPRadarView radarView;
    protected ArrayList selectedIndexes = new ArrayList(); // indexes of info windows in view
    /**
     * Pages are numbered from 1. pageStart is the first item index of the current page and pageEnd
     * is one past its last; both count the extra point.
     */
    protected int currentPage = 1, pageStart, pageEnd; // current page
    protected float heading = -1; // This is changed by sensor updates
    protected int screenMin, screenMax; // short and long screen edge
    protected volatile boolean searching; // whether the page is locked
    protected boolean searchRefreshing; // whether search results follow location updates
    protected volatile boolean ready = false; // whether rotation layouts are applied
    /**
     * -1 means there is no extra point, and applyOrientation then skips the angle report.
     */
    private float extraAngle = -1; // bearing of the extra point
    protected boolean hasExtraPoint;
    private volatile boolean updatePending = true; //whether orientation is pending to be fed to info windows
    boolean initialized;
    boolean hasPendingLoad; // whether the camera should be resumed
    private boolean infoUpdatesEnabled = true;
    LocationTracker locationTracker;
    /**
     * bindInfoWindows and applyOrientation send message 3 here, and attach also hands this handler
     * to the camera view.
     */
    final Handler messageHandler = new UiHandler(this);
    final Runnable postRunnable = new InvalidateRealityRunnable(this);
    private final View.OnClickListener infoClickListener = new PageClickListener(this);
    private final View.OnTouchListener infoTouchListener = new DragTouchListener(this);
    /**
     * displayMode 0 selects the search display; any other value selects the direction display.
     * frameWidth and frameHeight hold the default template frame size. portraitWidth and
     * portraitHeight are set by prepareWindow and size the camera view in landscape.
     */
    private int displayMode, frameWidth, frameHeight, portraitWidth, portraitHeight;
    private Callback refreshListener;
    IntCallback pageCallback;
    ProgressCallback infoListener;
    private RelativeLayout pageControl;
    private TextView pageUpText, pageDownText;
    private ImageButton prevButton, nextButton;
    private SPNaviFingerView naviFinger;
    private TextView naviDesc;
    Location location;
    TextView naviTitle;
    /**
     * currentPoint decides the branch in onPositionChanged. When it is set, the fix is tracked
     * toward targetPoint; when it is null, the search results may be recentred instead.
     */
    GeoCoordinate currentPoint, targetPoint;
    /**
     * headingValues keeps the last sensor array so that a relayout can reapply it. bearing is the
     * direction from currentPoint to targetPoint in degrees.
     */
    float bearing, headingValues[], angleThreshold, edgeThreshold;
    View displayView;
    FrameLayout infoGroup;
    private Point[] infoPoints;
    int infoWidth, infoHeight, radarRadius, layoutHeight, offsetX, offsetY, topInset;
    Rect visibleRect;
    protected OrientationSensor orientationSensor;
    private boolean sensorsAvailable;
    private View portView;
    private int portLayoutRes;
    SPRealityView realityView;
    private View wrapperView;
    private TextView hintUp, hintDown, hintLateral;

    public ArDisplayController(Context context, LayoutMetrics metrics) {
        super(context, metrics);
        // Construction fails with a RuntimeException carrying a localized message when the app is
        // not authenticated.
        if(!AppUtils.getInstance().isAuthenticated()) {
            throw new RuntimeException(context.getString(AppUtils.getResourceId(context, "string", "runtime_auth_failed")));
        }

        config = AppUtils.getInstance().getConfig();
        searchRefreshing = config.optBoolean("enable_search_result_refreshing");
        // Templates must load before measureDefaultFrame runs, because that method reads the
        // "android" template to size the default frame.
        loadTemplates();
        measureDefaultFrame();
        // Leaves searching set, so paging stays locked until the first bindInfoWindows pass over a
        // non-empty page calls clearBusy.
        lockPage();
    }

    /**
     * Measures the frame image named by the "android" template. A file of that name in the app
     * files directory is preferred over a drawable resource of the same name, and the intrinsic
     * size becomes the default frame size used by both layout passes.
     */
    private void measureDefaultFrame() {
        if(templateJson == null) {
            return;
        }
        String frame = templateJson.optJSONObject("android").optString("frame");
        Drawable bgDrawable;
        String framePath = AppUtils.filesDirPath + File.separator + frame;
        if(FileUtils.fileExists(framePath)) {
            bgDrawable = CommonUtils.loadBitmapDrawable(context, framePath);
        } else {
            bgDrawable = context.getResources().getDrawable(AppUtils.getResourceId(context, "drawable", frame));
        }
        frameWidth = bgDrawable.getIntrinsicWidth();
        frameHeight = bgDrawable.getIntrinsicHeight();
    }

    private void updateExtraAngle() {
        // Reads the aa value of the extra point's raw item as its bearing; -1 marks the case with
        // no extra point.
        extraAngle = hasExtraPoint ? (float)((SingleResult)dataSource).getRaw().optDouble("aa") : -1;
    }

    /**
     * Resizes the display view, the port view and every child of the reality view to screenMin
     * wide by screenMax tall, and sets the invalid rectangle to screenMax by screenMin.
     */
    private void fitChildrenPortrait() {
        realityView.setInvalidRect(new Rect(0, 0, screenMax, screenMin));
        setPortraitSize(displayView);
        if(portView != null) {
            setPortraitSize(portView);
        }
        for(int i = 0, m = realityView.getChildCount(); i < m; i++) {
            setPortraitSize(realityView.getChildAt(i));
        }
    }

    /**
     * Does the reverse of fitChildrenPortrait: the children become screenMax wide by screenMin
     * tall, and the invalid rectangle becomes screenMin by screenMax.
     */
    private void fitChildrenLandscape() {
        realityView.setInvalidRect(new Rect(0, 0, screenMin, screenMax));
        setLandscapeSize(displayView);
        if(portView != null) {
            setLandscapeSize(portView);
        }
        for(int i = 0, m = realityView.getChildCount(); i < m; i++) {
            setLandscapeSize(realityView.getChildAt(i));
        }
    }

    /**
     * Looks for templates in two places. It first tries a downloaded ar_ad.json in the files
     * directory, which is skipped when enable_using_assets_templates is set. It then tries
     * infowin_templates.json under the ar_setting assets folder, but only if that folder lists any
     * entries.
     */
    private void loadTemplates() {
        String templatesPath = AppUtils.filesDirPath + File.separator + "ar_ad.json";
        String content = null;
        if(!config.optBoolean("enable_using_assets_templates") && FileUtils.fileExists(templatesPath)) {
            try {
                // A read failure leaves content null, so the asset fallback below still runs.
                content = new String(FileUtils.readBytes(templatesPath));
            } catch(Exception ignored) {
            }
        }
        if(content == null) {
            AssetManager mgr = context.getAssets();
            try {
                // The asset is decoded as UTF-8, while the downloaded file above uses the platform
                // default charset. An empty ar_setting folder leaves content null.
                content = (mgr.list("ar_setting").length > 0) ? new String(FileUtils.readBytes(context.getAssets().open("ar_setting" + "/infowin_templates.json")), "UTF-8") : null;
            } catch(Exception ignored) {
            }
        }
        try {
            // Null or malformed content throws here, and the exception is caught below.
            templateJson = new JSONObject(content);
        } catch(Exception ignored) {
            // A null templateJson makes measureDefaultFrame, computeInfoLayout and bindInfoWindows
            // do nothing.
            templateJson = null;
        }
    }

    /**
     * Recomputes the layout with force, which reallocates the per-item arrays and renumbers the
     * existing info window views.
     */
    final void refreshInfoWindows() {
        computeInfoLayout(true);
    }

    //spans a circle to fit areas around the user with points, use angles to determine where to draw
    final void updateRadarPoints() {
        float r = radarView.getOuterRadius(); // radius in px
        JSONArray rawResults = dataSource.getItems();
        int length = rawResults.length();
        // The last item is taken as the farthest, so the list is expected in ascending d order;
        // its d sets the radar scale.
        JSONObject farthest = rawResults.optJSONObject(length - 1);

        double maxDistance = farthest.optDouble("d"); // this one is the farthest
        // Example: an outer radius of 100 px and a farthest d of 500 give a ratio of 0.2 px per
        // distance unit.
        double ratio = r / maxDistance; //ratio to scale distance to radar pixels

        if(hasExtraPoint) {
            try {
                // deep copy of the results before appending the extra point
                JSONArray arrayCopy = new JSONArray(rawResults.toString());

                // The extra point is appended to the copy at the old length, and the radar selects
                // that index, which is the original item count.
                rawResults = arrayCopy.put(length, ((SingleResult)dataSource).getRaw());
                this.radarView.setSelectedIndex(length);
                length = rawResults.length();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Point mapped[] = new Point[length];
        float[] normalized = new float[length];
        JSONObject desc;

        for(int i = 0; i < length; i++) {
            desc = rawResults.optJSONObject(i);
            float aa = (float)desc.optDouble("aa");
            double distance = desc.optDouble("d");
            // Without this clamp, a point farther than the last search item, such as the extra
            // point, would be drawn outside the radar circle.
            if(distance > maxDistance) {
                distance = maxDistance; //don't let out of bounds points breach the radar
            }
            distance *= ratio; // this is the radius for polarity, degrees is subject to aa
            double rad;
            // aa is an angle in degrees measured clockwise from the top: y follows the cosine and
            // x the sine. With r 100, ratio 0.2, d 250 and aa 90, the scaled radius is 50 and the
            // point lands at x 150, y 100, right of centre.
            double y = distance * Math.cos(rad = Math.toRadians(aa));
            double x = distance * Math.sin(rad);

            mapped[i] = new Point((int)(r + Math.floor(x)), (int)(r - Math.floor(y)));
            normalized[i] = aa;
        }
        // Points and their raw angles are handed over as parallel arrays in item order.
        radarView.setPoints(mapped);
        radarView.setPointAngles(normalized);
    }


    final void updateDistanceText() {
        // The distance is truncated to whole units before it is formatted.
        int distance = (int)CommonUtils.distanceBetween(currentPoint, targetPoint);
        String distanceText = CommonUtils.formatDistance(distance);
        naviDesc.setText(distanceText);
    }

    /**
     * Brings bearing minus heading into the range -180 to 180, so the finger turns the short way.
     * Example: bearing 350 and heading 10 give 340, which becomes -20.
     */
    private float getRelativeBearing() {
        float rotation = bearing - heading;
        if(rotation > 180) {
            rotation -= 360;
        } else if(rotation < -180) {
            rotation += 360;
        }
        return rotation;
    }

    /**
     * Handles a new fix in one of two ways. With currentPoint set, it moves that point, recomputes
     * the bearing and distance to targetPoint, and refreshes any data source. Otherwise, if search
     * refreshing is on and paging is not locked, it recentres the search on the fix and refreshes.
     * It then either rebuilds everything or relays out the views in place.
     */
    private void onPositionChanged(final double latitude, final double longitude) {
        if(currentPoint != null) {
            currentPoint.latitude = latitude;
            currentPoint.longitude = longitude;
            bearing = (float)CommonUtils.bearingBetween(currentPoint, targetPoint);
            updateDistanceText();
            // This refresh passes false in the position that receives resort below, so item order
            // is kept. cachedResults is rebuilt right after so that it matches the refreshed
            // items.
            if(dataSource != null) {
                (hasExtraPoint ? (SingleResult)dataSource : dataSource).refresh(true, true, false);
                cacheResults();
                if(refreshListener != null) {
                    refreshListener.onComplete();
                }
            }
        } else {
            if(searchRefreshing && !searching) {
                // Reordering is on unless disable_search_result_reordering is set.
                boolean resort = !config.optBoolean("disable_search_result_reordering");
                // Subclasses return true from shouldReorder to take over the refresh.
                if(!shouldReorder(resort)) {
                    GeoPoint newCenter = new GeoCoordinate(latitude, longitude).toGeoPoint();
                    dataSource.setCenter(newCenter);
                    (hasExtraPoint ? (SingleResult)dataSource : dataSource).refresh(true, true, resort);
                    cacheResults();
                    // A reordered list no longer matches the per-item arrays, so the full
                    // setDataSourceOptions path runs. Otherwise the order is unchanged, and the
                    // views are relaid out without force so the stored template keys survive.
                    if(resort) {
                        setDataSourceOptions(dataSource, true);
                    } else {
                        updateExtraAngle();
                        updateRadarPoints();
                        computeInfoLayout(false);
                        bindInfoWindows(false);
                        // Reapplying the last sensor values repositions the windows at once
                        // instead of waiting for the next sensor event.
                        if(headingValues != null) {
                            applyOrientation(headingValues);
                        }
                    }
                    onSearchDone(resort);
                    if(refreshListener != null) {
                        refreshListener.onComplete();
                    }
                }
            }
        }
    }

    /**
     * Positions the info windows for the given yaw and pitch.
     *
     * @param yaw
     * @param pitch
     */
    void updateInfoWindows(float yaw, float pitch) {
        // With no views yet there is nothing to place. updatePending stays true so the next
        // orientation update asks again.
        if(infoGroup.getChildCount() == 0) {
            updatePending = true;
            return;
        }
        // Half the radar fan angle is used as the half field of view in degrees for the left and
        // right edges.
        float angleOfView = radarView.getFanAngle() / 2f;
        float spacing = frameWidth / 2f; // used to center views
        float angleLeft = yaw - angleOfView;
        float angleRight = (yaw + angleOfView) % 360;
        // moveFactor is the pitch's distance from the nearer vertical, signed like the pitch:
        // pitch 60 gives 30, and pitch -60 gives -30.
        float moveFactor = (pitch < 0 ? -1 : 1) * 90 - pitch;
        float absFactor = Math.abs(moveFactor);
        // The shift is moveFactor to the fourth power over 8100, computed in integers and carrying
        // the sign of moveFactor. Pitch 60 gives 810000 / 8100 = 100 times zoomFactor, and pitch 0
        // gives 8100 times zoomFactor. Without enable_info_window_pitch_move the offset is 0.
        final float yOffset = config.optBoolean("enable_info_window_pitch_move") ? (moveFactor < 0 ? -1 : 1) * (int)Math.pow(absFactor, 4) / (90 * 90) * zoomFactor : 0;
        // wrapWidth is one full turn expressed in pixels.
        final float wrapWidth = 360 * zoomFactor;
        float minX = (angleRight - angleLeft) * zoomFactor;

        int total = infoPoints.length;
        // A page size of 0 means a single page holding every point.
        int len = dataSource.getPageSize();
        if(len == 0) {
            len = total;
        }
        // Example: page 2 with page size 10 and 25 points walks indexes 10 to 19, and page 3 walks
        // 20 to 24.
        int offset = (currentPage - 1) * len;
        int min = Math.min(offset + len, total);
        boolean hasPoint = false, reachEnd = true, reachTop = true;
        int currentIndex = 0;
        // maxY is the top bound and minY the bottom bound (topInset plus the long edge) for the
        // hint checks.
        final int maxY = topInset, minY = maxY + screenMax;
        final int rRadius = radarRadius / 2;
        final int hCenter = visibleRect.centerX(); //viewport center
        // Converts a pixel distance from the viewport centre into a flip angle, at fan-angle
        // degrees per half radar radius.
        float mappingFactor = ((float)radarView.getFanAngle()) / rRadius;
        boolean useFlip = config.optBoolean("enable_info_window_flip"), useScale = config.optBoolean("enable_info_window_shrink");
        ArrayList currentSelection = new ArrayList();
        for(int i = offset; i < min; i++) {
            // View ids run from 1 within the page, so the first window of every page has id 1.
            View group = infoGroup.findViewById(currentIndex + 1);
            Point point = infoPoints[i];
            float shiftX = -angleLeft * zoomFactor;
            float x = point.x + shiftX; // left x
            float y = point.y + yOffset; // item top y - pitch
            group.setTag(new PointF(shiftX, yOffset));
            Object offsetObj = group.getTag();
            if(minX == angleThreshold && x > edgeThreshold) {
                x = edgeThreshold + shiftX;
            }
            if(x > edgeThreshold) {
                x -= wrapWidth;
            } else if(x < -edgeThreshold) {
                x += wrapWidth;
            }
            TextView desc = ((TextView)group.findViewById(AppUtils.getResourceId(context, "id", "info_window_desc")));
            // The desc view's tag holds the item's aa string, which bindInfoWindows stores when it
            // runs without force.
            float objectAngle = Float.parseFloat(desc.getTag().toString());
            // Example: object 10 and yaw 350 give (360+10-350)%360 = 20. Object 350 and yaw 10
            // give 340, which is over 180, so it is recomputed as (350-360-10)%360 = -20 and the
            // window sits left of centre.
            float offsetAngle = (360 + objectAngle - yaw) % 360; // rotation angle
            if(offsetAngle > 180) {
                offsetAngle = (objectAngle - 360 - yaw) % 360;
            }
            // The angle offset becomes pixels from the left, shifted by topInset and half the
            // radar radius. x then subtracts half the window width: the scaled frame width when
            // shrinking is on, or half the default frame width otherwise.
            float finalX0 = offsetAngle * zoomFactor + topInset + rRadius;
            // pointCache entries are written by bindInfoWindows under the same template key the
            // item was styled with.
            Point itemSize = (Point)pointCache.get(infoKeys[i]);
            x = finalX0 + offsetX - (useScale ? itemSize.x * infoScales[i] / 2 : spacing);
            // When shrinking is on, y also moves by the difference between the default frame
            // height and this template's frame height, scaled by the window's size fraction.
            y += useScale ? (frameHeight - itemSize.y) * infoScales[i] : 0;
            int finalX1 = (int)x;
            int finalY1 = (int)y;
            View v = ((ViewGroup)group).getChildAt(0);
            View inner = ((ViewGroup)v).getChildAt(0);
            // Visibility tests the window's inner frame, at its new position, against visibleRect.
            boolean visible = visibleRect.intersects(finalX1, finalY1, finalX1 + inner.getWidth(), finalY1 + inner.getHeight());
            if(!hasPoint) {
                hasPoint = visible;
            }
            // The extra point is never reported as a visible index; when present it is the last
            // entry.
            if(visible && (!hasExtraPoint || i != total - 1)) {
                currentSelection.add(i);
            }
            // reachEnd and reachTop stay true only while every window so far lies below minY or
            // above maxY respectively. They drive the hints when nothing is visible.
            if(reachEnd) {
                reachEnd = finalY1 > minY;
            }
            if(reachTop) {
                reachTop = finalY1 < maxY;
            }
            // This is the window's distance from the viewport centre, positive when the window is
            // left of centre, converted below to the flip angle.
            finalX0 = (hCenter - finalX0); //centerX is hCenter
            float angleDiff = finalX0 * mappingFactor;
            if(useFlip) {
                ((SPARInfoGroup)v).setRotationAngle(angleDiff);
            }
            if(useScale) {
                ((SPARInfoGroup)v).setScale(infoScales[i]);
            }
            // A selected frame is not moved. Its target position is stored in its tag as a Point,
            // reusing the Point already there when there is one.
            if(v.isSelected()) {
                Object pt = v.getTag();
                if(pt == null) {
                    v.setTag(new Point(finalX1, finalY1));
                } else {
                    ((Point)pt).x = finalX1;
                    ((Point)pt).y = finalY1;
                }
            } else if(group.getAnimation() == null) {
                // This branch only runs for windows without an attached animation, so a window in
                // mid-animation keeps its course.
                int distX = finalX1 - group.getPaddingLeft();
                int distY = finalY1 - group.getPaddingTop();
                int radius = radarRadius;
                int height = layoutHeight;
                if(height == 0 && Math.abs(distX) < radius * 2 && Math.abs(distY) < height * height) {
                    //Create and start animation
                    TranslateAnimation anim = new TranslateAnimation(0, distX, 0, distY);
                    anim.setAnimationListener(new FingerAnimationListener(this, group, finalX1, finalY1));
                    anim.setDuration(500);
                    group.startAnimation(anim);
                    invalidateView();
                } else if(offsetObj != null) {
                    // Windows are placed through the left and top padding of their container.
                    group.setPadding(finalX1, finalY1, 0, 0);
                }
            }
            currentIndex++;
        } //info windows loop
        // With search refreshing on, the data source receives the indexes currently in view.
        if(searchRefreshing) {
            dataSource.sortList(currentSelection);
        }
        if(notifyChanges && !selectedIndexes.equals(currentSelection)) {
            // A new list replaces the old one, so callers of getVisibleIndexes never see it
            // change mid-copy.
            selectedIndexes = currentSelection;
            if(rotationCallback != null) {
                // The notification is posted to the reality view's message queue rather than run
                // inline.
                realityView.post(new ProgressCallbackRunnable(this));
            }
        }
        // The hint views exist only when enable_info_window_hint was set when attach ran.
        if(hintUp != null) {
            if(hasPoint) {
                hintUp.setVisibility(View.INVISIBLE);
                hintDown.setVisibility(View.INVISIBLE);
                hintLateral.setVisibility(View.INVISIBLE);
            } else {
                hintUp.setVisibility(reachTop ? View.VISIBLE : View.INVISIBLE);
                hintDown.setVisibility(reachEnd ? View.VISIBLE : View.INVISIBLE);
                hintLateral.setVisibility(!reachEnd && !reachTop ? View.VISIBLE : View.INVISIBLE);
            }
        }
        invalidateView();
        // Re-arms applyOrientation so the next sensor update can request another pass.
        updatePending = true;
    }

    void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void applyRect(View view, Rect padding) {
        applyRectTo(view, padding, false);
    }


    /**
     * Places a view by a rect. left and top become padding on the parent, or on the view itself
     * when noParent is true. Width and height are right minus left and bottom minus top, unless
     * right or bottom is negative; a negative value passes through as a layout constant such as
     * MATCH_PARENT. Example: (10, 20, 110, 70) gives padding 10, 20 and a size of 100 by 50. A
     * null rect changes nothing.
     */
    private void applyRectTo(View view, Rect padding, boolean noParent) {
        View layout = noParent ? view : (View)(view.getParent());
        if(padding != null) {
            layout.setPadding(padding.left, padding.top, 0, 0);
            this.setViewSize(view, padding.right < 0 ? padding.right : (padding.right - padding.left), padding.bottom < 0 ? padding.bottom : (padding.bottom - padding.top));
        }
    }

    /**
     * Restarts the camera preview if a load is pending.
     */
    void resumeCamera() {
        // Acts only while hasPendingLoad is true, which pauseCamera clears. A camera is opened on
        // the view's holder if none is held. The preview is then set up at the view's current size
        // unless the view reports that it was destroyed.
        if(hasPendingLoad) {
            if(cameraView != null && !cameraView.isPreviewing()) {
                if(cameraView.getCamera() == null) {
                    cameraView.openCamera(cameraView.getHolder());
                }
                if(!cameraView.isDestroyed()) {
                    cameraView.setupPreview(cameraView.getWidth(), cameraView.getHeight());
                }
            }
        }
    }

    /**
     * Styles and fills the info window views for the current page from the templates and the
     * arrays computeInfoLayout built. With force false it first hides every window, then writes
     * titles, distance text and aa tags, places each window and highlights the page on the radar.
     * With force true it only restyles and shows the windows. Nothing happens without templates or
     * radar points.
     */
    final void bindInfoWindows(boolean force) {
        if(templateJson != null && this.radarView.getPoints() != null) {
            JSONArray results = dataSource.getItems();
            int total = results.length();
            int len = dataSource.getPageSize();
            if(hasExtraPoint) {
                try {
                    results = new JSONArray(results.toString())/* copy first */.put(total, ((SingleResult)dataSource).getRaw());
                    total = results.length();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(len == 0) {
                len = results.length();
            }
            JSONObject desc;
            JSONObject templates = templateJson;
            if(!force) {
                // Hiding everything first means windows beyond this page's item count stay hidden,
                // because only the page's ids are shown again below.
                for(int i = 0, m = infoGroup.getChildCount(); i < m; i++) {
                    infoGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            int offset = (this.currentPage - 1) * len;
            int min = Math.min(offset + len, total);
            // temp collects the absolute indexes shown on this page, for the radar highlight.
            int[] temp = new int[min - offset];
            int tmpIndex = 0;
            boolean hasExtra = false;
            for(int i = offset; i < min; i++) {
                // hasExtra records that the page lock was held when binding began, so clearBusy
                // runs after the loop. An empty page range skips the loop and leaves the lock as
                // it was.
                if(i == offset && searching) {
                    hasExtra = true;
                }
                desc = results.optJSONObject(i);
                // Keys are tried in this order: a one-shot cachedKeys entry, which is consumed
                // here; then the key the item was last styled with; then the item's li value.
                String tag = cachedKeys[i];
                if(tag != null) { // if detected, remove and use cached
                    cachedKeys[i] = null;
                } else {
                    tag = infoKeys[i];
                }
                if(tag == null) {
                    tag = desc.optString("li");
                }
                // The $@$ prefix marks the extra point's label key, which computeInfoLayout
                // stores. It is stripped before the template lookup.
                if(tag.startsWith("$@$")) {
                    tag = tag.replace("$@$", "");
                }
                // Empty or unknown keys fall back to the default android template.
                if(tag.length() == 0 || templates.optJSONObject(tag) == null) {
                    tag = "android";
                }
                JSONObject template = templates.optJSONObject(tag);
                temp[tmpIndex] = i;
                if(infoUpdatesEnabled) {
                    Point point = infoPoints[i];
                    int bgWidth = 0;
                    // The view id is the position within the page plus one, matching the ids
                    // computeInfoLayout assigns.
                    View group = infoGroup.findViewById(tmpIndex + 1);
                    ImageView bc = (ImageView)group.findViewById(AppUtils.getResourceId(context, "id", "info_window_bg"));
                    ImageView logo = (ImageView)group.findViewById(AppUtils.getResourceId(context, "id", "info_window_logo"));
                    TextView title = (TextView)group.findViewById(AppUtils.getResourceId(context, "id", "info_window_title"));
                    TextView desc1 = (TextView)group.findViewById(AppUtils.getResourceId(context, "id", "info_window_desc"));
                    String info = infoKeys[i];
                    // the style is only rebuilt when the template changes
                    if(info == null || !info.equals(tag)) {
                        String bgName = template.optString("frame");
                        Drawable bgDrawable;
                        String framePath = AppUtils.filesDirPath + File.separator + bgName;
                        // Each template key's frame drawable is loaded once and then shared. A
                        // file in the files directory wins over a drawable resource of the same
                        // name.
                        if(drawableCache.containsKey(tag)) {
                            bgDrawable = (Drawable)drawableCache.get(tag);
                        } else {
                            if(FileUtils.fileExists(framePath)) {
                                bgDrawable = CommonUtils.loadBitmapDrawable(context, framePath);
                            } else {
                                bgDrawable = context.getResources().getDrawable(AppUtils.getResourceId(context, "drawable", bgName));
                            }
                            if(bgDrawable != null) {
                                drawableCache.put(tag, bgDrawable);
                            }
                        }
                        int bh;
                        if(bgDrawable != null) {
                            /* calc size and set box position */
                            Drawable cached = bc.getDrawable();
                            bgWidth = bgDrawable.getIntrinsicWidth();
                            bh = bgDrawable.getIntrinsicHeight();
                            // Views are resized only when an earlier drawable exists and its size
                            // differs. In that case the outer frame gets 6 dp extra in each
                            // direction, and its first child gets the exact frame size.
                            boolean changed = cached != null && (bgWidth != cached.getIntrinsicWidth() || bh != cached.getIntrinsicHeight());
                            ViewGroup container = (ViewGroup)group;
                            View outer = container.getChildAt(0);
                            // The first size recorded for a key is kept. updateInfoWindows reads
                            // it to centre and shift scaled windows.
                            if(!pointCache.containsKey(tag)) {
                                pointCache.put(tag, new Point(bgWidth, bh));
                            }
                            if(changed) {
                                ViewGroup.LayoutParams lp = outer.getLayoutParams();
                                lp.width = bgWidth + CommonUtils.dpToPx(6.0F);
                                lp.height = bh + CommonUtils.dpToPx(6.0F);
                                outer.setLayoutParams(lp);
                                outer = ((ViewGroup)outer).getChildAt(0);
                                lp = outer.getLayoutParams();
                                lp.width = bgWidth;
                                lp.height = bh;
                                outer.setLayoutParams(lp);
                            }
                            View iv = ((ViewGroup)outer).getChildAt(0);
                            Drawable bgDraw = iv.getBackground();
                            // Old drawables have their callback cleared before they are replaced,
                            // so they no longer refer back to the view.
                            if(bgDraw != null) {
                                bgDraw.setCallback(null);
                                iv.setBackgroundDrawable(null);
                            }
                            if(cached != null) {
                                cached.setCallback(null);
                                bc.setImageDrawable(null);
                            }
                            bc.setImageDrawable(bgDrawable);
                        }
                        //set logo
                        String logoName = template.optString("logo");
                        // An empty logo name hides the logo. Otherwise the logo is loaded from a
                        // file or resource, and the view is sized to the image.
                        if(logoName.length() == 0) {
                            logo.setVisibility(View.INVISIBLE);
                        } else {
                            logo.setVisibility(View.VISIBLE);
                            Drawable logoDraw;
                            String logoPath = AppUtils.filesDirPath + File.separator + logoName;
                            if(FileUtils.fileExists(logoPath)) {
                                logoDraw = CommonUtils.loadBitmapDrawable(context, logoPath);
                            } else {
                                logoDraw = context.getResources().getDrawable(AppUtils.getResourceId(context, "drawable", logoName));
                            }
                            if(logoDraw != null) {
                                Drawable logoCached = logo.getDrawable();
                                if(logoCached != null) {
                                    logoCached.setCallback(null);
                                    logo.setImageDrawable(null);
                                }
                                ViewGroup.LayoutParams lp = logo.getLayoutParams();
                                lp.width = logoDraw.getIntrinsicWidth();
                                lp.height = logoDraw.getIntrinsicHeight();
                                logo.setLayoutParams(lp);
                                logo.setImageDrawable(logoDraw);
                            }
                        }
                        //set title
                        JSONObject titleLayout = template.optJSONObject("title");
                        // An empty x value hides the title. Otherwise x, y, width and height are
                        // dp values converted to pixels, the font size is used minus 1.2, and the
                        // colour is parsed with any # stripped and one prepended, so "ff0000" and
                        // "#ff0000" both work.
                        if(titleLayout.optString("x").length() == 0) {
                            title.setVisibility(View.INVISIBLE);
                        } else {
                            title.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
                            mlp.setMargins(CommonUtils.dpToPx((float)titleLayout.optInt("x")), CommonUtils.dpToPx((float)titleLayout.optInt("y")), 0, 0);
                            mlp.width = CommonUtils.dpToPx((float)titleLayout.optInt("width"));
                            mlp.height = CommonUtils.dpToPx((float)titleLayout.optInt("height"));
                            title.setLayoutParams(mlp);
                            title.setTextSize((float)(titleLayout.optDouble("fontsize") - 1.2));
                            title.setTextColor(Color.parseColor("#" + titleLayout.optString("fontcolor").replace("#", "")));
                        }
                        //set desc
                        JSONObject descLayout = template.optJSONObject("distance");
                        // The distance line follows the same rules, using the template's distance
                        // object.
                        if(descLayout.optString("x").length() == 0) {
                            desc1.setVisibility(View.INVISIBLE);
                        } else {
                            desc1.setVisibility(View.VISIBLE);
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)desc1.getLayoutParams();
                            mlp.setMargins(CommonUtils.dpToPx((float)descLayout.optInt("x")), CommonUtils.dpToPx((float)descLayout.optInt("y")), 0, 0);
                            mlp.width = CommonUtils.dpToPx((float)descLayout.optInt("width"));
                            mlp.height = CommonUtils.dpToPx((float)descLayout.optInt("height"));
                            desc1.setLayoutParams(mlp);
                            desc1.setTextSize((float)(descLayout.optDouble("fontsize") - 1.2));
                            desc1.setTextColor(Color.parseColor("#" + descLayout.optString("fontcolor").replace("#", "")));
                        }
                        // Recording the key means the next pass with the same template skips
                        // restyling.
                        infoKeys[i] = new String(tag);
                    }
                    // bgWidth is 0 unless the style was rebuilt in this pass; only in that case is
                    // the window centred on point.x.
                    if(!force) {
                        // The aa string stored here is parsed by updateInfoWindows as the window's
                        // angle.
                        desc1.setTag(desc.optString("aa"));
                        title.setText(infoTitles[i]);
                        desc1.setText(infoDescs[i]);
                        group.setPadding(point.x - bgWidth / 2, point.y, 0, 0);
                    }
                    group.setVisibility(View.VISIBLE);
                } else {
                    // With info updates disabled, no view is touched; the chosen template key is
                    // written into the item's li field instead.
                    try {
                        desc.put("li", tag);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
                tmpIndex++;
            }
            if(hasExtra) {
                clearBusy();
            }
            if(!force) {
                this.radarView.setHighlighted(temp);
            }
            // Posts message 3, the same one applyOrientation sends, and only once a heading has
            // arrived.
            if(headingValues != null && infoUpdatesEnabled) {
                messageHandler.sendEmptyMessage(3);
            }
        }
    } // method end

    /**
     * Computes each item's screen position, title, distance text and scale, and adds info window
     * views until there is one per chunk slot. Items are grouped into chunks of recordsPerChunk. x
     * comes from the aa angle times zoomFactor, and y comes from either the slot within the chunk
     * (scatter) or the distance within the chunk. With force it also reallocates the per-item
     * arrays and renumbers the existing views.
     */
    private void computeInfoLayout(final boolean force) {
        if(templateJson == null) {
            return;
        }
        JSONArray results = dataSource.getItems();
        int total = results.length();
        int recordH = this.layoutHeight;
        int len = dataSource.getPageSize();
        if(len == 0) {
            len = total;
        }
        // Example: 25 items with page size 10 give 3 pages. chunkR is then the farthest d divided
        // by 3, the smallest distance span a chunk is stretched to.
        int pages = (int)Math.ceil((double)total / len);
        // The last item's d is used as the maximum, so items are expected in ascending distance.
        final double maxd = results.optJSONObject(total - 1).optDouble("d");
        final float chunkR = (float)maxd / pages;
        // The item at a chunk's far end keeps a size fraction of minScale, and items near distance
        // 0 keep close to full size.
        final float minScale = metrics.getDensity();
        // extra
        int eDist = 0;
        float extraOffset = -1;
        if(hasExtraPoint) {
            try {
                JSONObject extra = ((SingleResult)dataSource).getRaw();
                eDist = extra.optInt("d");
                results = new JSONArray(results.toString())/* copy first */.put(total, extra);
                total = results.length();
                // When everything fit on one page, the page size grows by one so the extra point
                // joins that page.
                if(len == total - 1) {
                    len = total;
                }
                pages = (int)Math.ceil((double)total / len);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        /*
         * chunk here is a vertical partition containing multiple elements,
         * but it can also be a single item when spacing == true
         */
        final int recordsPerChunk;
        // A chunk holds at least a page: the larger of the number of default frames that fit in
        // the layout height and the page size.
        recordsPerChunk = Math.max(recordH / frameHeight, len);
        // totalChunks is the number of views needed: one per slot, capped by the item count.
        final int totalChunks = Math.min(total, recordsPerChunk);
        final float spacingY = recordH / recordsPerChunk, spacingScale = (1 - minScale) / recordsPerChunk;
        float scalePerDistance = 0, yPerDistance = 0;
        int last = 0, start = 0, chunkEndDistance = 0;
        String distancePrefix = context.getString(AppUtils.getResourceId(context, "string", "distance_far_from_search"));
        int infoWindowCount = infoGroup.getChildCount();
        // This is -1 when info updates are disabled, so no views are added.
        int missingInfoCount = infoUpdatesEnabled ? (totalChunks - infoWindowCount) : -1; // amount of info windows to add
        if(force) {
            this.infoKeys = new String[total];
            cachedKeys = new String[total];
            if(hasExtraPoint) {
                cachedKeys[total - 1] = "$@$" + ((SingleResult)dataSource).getLabel();
            }
            infoPoints = new Point[total];
            infoTitles = new String[total];
            infoDescs = new String[total];
            infoScales = new float[total];
            // Existing views have their ids raised by the number to be added, and the new views
            // below take ids from that number down to 1. Example: 2 existing views and 3 missing
            // turn ids 2 and 1 into 5 and 4, and the new views get 3, 2 and 1.
            if(infoWindowCount > 0 && missingInfoCount > 0) {
                for(int i = infoWindowCount; i > 0; i--) {
                    infoGroup.findViewById(i).setId(i + missingInfoCount);
                }
            }
        }
        boolean scattered = config.optBoolean("enable_info_window_scatter"); // move down single items of a y chunk
        boolean hideWindow = config.optBoolean("enable_info_window_shrink");
        for(int i = 0; i < total; i++) {
            if(i < missingInfoCount) {
                // Each new view is inflated from ar_info_window, hidden, given the shared touch
                // and click listeners on its frame, and sized to infoWidth by infoHeight.
                View v = View.inflate(context, AppUtils.getResourceId(context, "layout", "ar_info_window"), null);
                infoGroup.addView(v);
                v.setVisibility(View.INVISIBLE);
                v.setId(totalChunks - i - infoWindowCount);
                ViewGroup window = (ViewGroup)v;
                ViewGroup frame = (ViewGroup)window.getChildAt(0);
                frame.setOnTouchListener(infoTouchListener);
                frame.setOnClickListener(infoClickListener);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.width = infoWidth;
                lp.height = infoHeight;
                v.setLayoutParams(lp);
            }
            JSONObject desc = results.optJSONObject(i);
            // The chunk's distance range is recomputed at every chunk start.
            if(i % recordsPerChunk == 0) {
                // last shifts the slots of the final partial chunk. With 10 per chunk, 3 pages and
                // 25 items, i 20 gives last 5, so items 20 to 24 take slots 5 to 9.
                if(i == (pages - 1) * recordsPerChunk) {
                    last = recordsPerChunk - (total - i); //offset of the last page
                }
                int chunkStartDistance = results.optJSONObject(i).optInt("d");
                // The chunk ends at its own last item or at the last search item, whichever comes
                // first, with the extra point excluded. A span narrower than chunkR is widened
                // downward from that end.
                chunkEndDistance = results.optJSONObject(Math.min(total - 1 - (hasExtraPoint ? 1 : 0), i + recordsPerChunk - 1)).optInt("d");
                if(chunkEndDistance - chunkStartDistance < chunkR) {
                    chunkStartDistance = (int)(chunkEndDistance - chunkR);
                }
                if(scattered) {
                    yPerDistance = (float)(recordH - frameHeight) / (chunkEndDistance - chunkStartDistance);
                } else {
                    yPerDistance = (float)(recordH - frameHeight) / chunkEndDistance;
                }
                // scalePerDistance maps d from 0 to the chunk end onto a scale loss from 0 to 1
                // minus minScale.
                scalePerDistance = (1 - minScale) / chunkEndDistance;
            }
            float aa = (float)desc.optDouble("aa");
            int d = (int)desc.optDouble("d");
            // Distances beyond the chunk end, such as a far extra point, are capped.
            int newMaxD = d > chunkEndDistance ? chunkEndDistance : d; //distance capped to the chunk
            String title = desc.optString("u1");
            /* calculate bounds */
            int finalX0 = (int)(aa * zoomFactor) + topInset;
            int finalY0;
            float scale;
            if(scattered) {
                // Scatter mode ignores distance. Slot s sits s times spacingY above the bottom of
                // the layout height and loses s times spacingScale in scale.
                finalY0 = (int)(recordH - (i + last) % recordsPerChunk * spacingY) + topInset - frameHeight;
                scale = (i + last) % recordsPerChunk * spacingScale;
            } else {
                // Nearer records sit lower. With recordH 600, frameHeight 100 and chunkEndDistance 1000, a
                // record at d 1000 gets topInset + 0, and a record at d 500 gets topInset + 250.
                finalY0 = (int)(recordH - newMaxD * yPerDistance) + topInset - frameHeight;
                scale = newMaxD * scalePerDistance;
            }
            // The extra point's slot is interpolated from the first search item farther than it.
            // Example: with the previous item at 200, the next item at 400 in slot 3 and the extra
            // point at 300, extraOffset is 3 + 100/200 = 3.5. If no item is farther, the extra
            // point keeps its distance-based position.
            if(hasExtraPoint) {
                if(i == total - 1) {
                    if(extraOffset != -1) {
                        if(scattered) {
                            finalY0 = topInset + (int)(recordH - spacingY * extraOffset);
                        }
                        scale = (extraOffset - 1) * spacingScale;
                    }
                    // extra_point_not_shrink keeps the extra point at full size.
                    if(config.optBoolean("extra_point_not_shrink")) {
                        scale = 0;
                    }
                } else if(eDist < newMaxD && extraOffset == -1) {
                    extraOffset = i % recordsPerChunk + (float)(eDist - start) / (newMaxD - start);
                }
            }
            // When shrinking, the point moves right by half the width lost and down by the height
            // lost. Example: a 200 px frame with scale 0.2 shifts 20 px right and 0.2 frame
            // heights down.
            if(hideWindow) {
                finalX0 += frameWidth * scale / 2;
                finalY0 += frameHeight * scale;
            }
            infoPoints[i] = new Point(finalX0 + offsetX, finalY0 + offsetY);
            infoTitles[i] = title;
            // Stored as the remaining size fraction, 1 minus the loss.
            infoScales[i] = (1 - scale);
            infoDescs[i] = String.format("%s %s", distancePrefix, CommonUtils.formatDistance(d));
            // start carries this item's capped distance into the next item's extra-point
            // interpolation.
            start = newMaxD;
        } // END: info windows layout loop
    }

    /**
     * Lays out the viewport for portrait orientation.
     *
     * @see BaseController
     */
    public void applyPortraitLayout() {
        if(realityView != null) {
            ViewGroup v = realityView;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(lp);
            realityView.setPadding(0, 0, 0, 0);
            realityView.setPivot(0, 0);
        }
        if(cameraView != null) {
            cameraView.setOrientation(1);
            setViewSize(cameraView, 0, 0);
        }
    }

    /**
     * Lays out the viewport for landscape orientation.
     *
     * @see BaseController
     */
    public void applyLandscapeLayout() {
        // The reality view becomes screenMax wide and screenMax plus screenMin tall, with
        // screenMin of top padding and the pivot at that padding's corner.
        if(realityView != null) {
            ViewGroup v = realityView;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = screenMax;
            lp.height = screenMax + screenMin;
            v.setLayoutParams(lp);
            realityView.setPadding(0, screenMin, 0, 0);
            realityView.setPivot(0, screenMin);
        }
        if(cameraView != null) {
            cameraView.setOrientation(2);
            // Uses the portrait size recorded by prepareWindow, swapped, so prepareWindow has to
            // run first.
            setViewSize(cameraView, portraitHeight, portraitWidth);
        }
    }

    public void startSensors() {
        // Registers only once. This object serves as both the GPS and the network listener, and
        // the ids are kept for stopSensors.
        if(locationTracker == null) {
            locationTracker = new LocationTracker(context);
            locationTracker.resume();
            locationListenerId = locationTracker.addGpsListener((LocationCallback)this);
            networkListenerId = locationTracker.addNetworkListener((NetworkLocationCallback)this);
        }
    }

    /**
     * Unregisters and removes the location service.
     *
     * @see BaseController
     * @see DualLocationCallback
     */
    public void stopSensors() {
        if(locationTracker != null) {
            locationTracker.removeGpsListener(locationListenerId);
            locationTracker.removeNetworkListener(networkListenerId);
            locationTracker.pause();
            locationTracker = null;
        }
    }

    /**
     * @see BaseController
     */
    public void setPage(int page) {
        // Takes the page lock first. An out-of-range page or the current page releases the lock
        // and returns. Otherwise refreshPage is reached with the lock still held, and
        // bindInfoWindows releases it.
        if(lockPage()) {
            int total = dataSource.getPageCount();
            if(page <= 0 || page > total || page == this.currentPage) {
                clearBusy();
                return;
            }
            this.currentPage = page;
            if(pageControl != null) {
                // The first page disables the previous button and the last page disables next.
                // Either button is re-enabled once the page moves away from its end.
                if(this.currentPage == 1) {
                    prevButton.setEnabled(false);
                } else {
                    if(this.currentPage == total) {
                        nextButton.setEnabled(false);
                    }
                }
                if(this.currentPage > 1) {
                    if(!prevButton.isEnabled()) {
                        prevButton.setEnabled(true);
                    }
                }
                if(this.currentPage < total) {
                    if(!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                    }
                }
            }
            refreshPage();
        }
    }

    /**
     * Switches between search mode and direction mode.
     *
     * @param mode The mode to use - 0 means search, 1 means direction viewport
     * @param layoutId The layout resource for the port stub
     * @see BaseController
     */
    public void initDisplay(int mode, int layoutId) {
        setDisplayIn(mode, layoutId, null);
    }

    /**
     * Looks up the ar_real view in the given parent or, without one, in the activity, which
     * requires the context to be an Activity.
     */
    public void setDisplayIn(int mode, int layoutId, View parent) {
        portLayoutRes = layoutId;
        int realId = AppUtils.getResourceId(context, "id", "ar_real");
        attach(parent == null ? (SPRealityView)((Activity)context).findViewById(realId) : (SPRealityView)parent.findViewById(realId), mode);
    }


    /**
     * Receives a location update.
     *
     * @param newLocation The new location coordinates
     */
    @Override
    public void onLocation(Location newLocation) {
        location = newLocation;
        onPositionChanged(location.getLatitude(), location.getLongitude());
    }

    public void setPortraitSize(View view) {
        setViewSize(view, screenMin, screenMax);
    }

    /**
     * Sets the reality view and inflates the display for the given mode.
     *
     * @param displayMode The mode this view should display in
     * @see BaseController
     */
    public void attach(SPRealityView view, int displayMode) {
        // The camera view is always looked up in the activity, even when the reality view comes
        // from another parent.
        cameraView = (SPCameraView)((Activity)context).findViewById(AppUtils.getResourceId(context, "id", "ar_camera"));
        realityView = view;
        this.displayMode = displayMode;
        realityView.setBackgroundColor(Color.TRANSPARENT);
        cameraView.setHandler(messageHandler);
        wrapperView = realityView.findViewById(AppUtils.getResourceId(context, "id", "ar_wrapper"));
        View displayStub = realityView.findViewById(AppUtils.getResourceId(context, "id", "ar_stub_display"));
        Resources r = context.getResources();
        int resId = displayMode == 0 ? AppUtils.getResourceId(context, "layout", "ar_search") : AppUtils.getResourceId(context, "layout", "ar_direction");
        // A display stub in the reality view is inflated in place. Without one, the layout is
        // added as the first child of the wrapper and given a fixed id.
        if(displayStub != null) {
            //use stubs if available
            ViewStub stub = (ViewStub)displayStub;
            stub.setLayoutResource(resId);
            displayView = stub.inflate();
        } else {
            //otherwise inflate standard layouts
            View displayLayout = View.inflate(context, resId, null);
            ((ViewGroup)wrapperView).addView(displayLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            displayView = displayLayout;
            displayView.setId(AppUtils.getResourceId(context, "id", "ar_display"));
        }
        // A visible display is hidden and tagged 0, so applyOrientation shows it on the first
        // sensor update.
        if(displayView.getVisibility() == View.VISIBLE) {
            displayView.setVisibility(View.INVISIBLE); //to avoid flashing views
            displayView.setTag(0);
        }
        // The port stub uses the layout id passed to setDisplayIn, while the fallback always
        // inflates ar_port.
        View portStub = realityView.findViewById(AppUtils.getResourceId(context, "id", "ar_stub_port"));
        if(portStub != null) {
            //use stubs if available
            ViewStub stub = (ViewStub)portStub;
            stub.setLayoutResource(portLayoutRes);
            portView = stub.inflate();
        } else {
            //otherwise inflate standard layouts
            View portLayout = View.inflate(context, AppUtils.getResourceId(context, "layout", "ar_port"), null);
            ((ViewGroup)wrapperView).addView(portLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            portView = portLayout;
            portView.setId(AppUtils.getResourceId(context, "id", "ar_port"));
        }

        if(displayView != null) {
            // Search mode binds the radar, the info group, optional hints and optional page
            // buttons driven by frame_display. Other modes bind the direction finger and its texts
            // driven by direction_display.
            if(displayMode == 0) {
                JSONObject displayDesc = config.optJSONObject("frame_display");
                ImageView bgv = (ImageView)displayView.findViewById(AppUtils.getResourceId(context, "id", "ar_bg"));
                //set background image
                if(displayDesc != null) {
                    String bgName = displayDesc.optString("background");
                    if(bgName.length() != 0) {
                        int bgResId = AppUtils.getResourceId(context, "drawable", bgName);
                        // A name that resolves to no resource id leaves the layout's own
                        // background in place.
                        if(bgResId > 0) {
                            bgv.setBackgroundDrawable(r.getDrawable(bgResId));
                        }
                    }
                }
                //set background layout
                applyRect(bgv, metrics.getMargin());
                applyRect(displayView.findViewById(AppUtils.getResourceId(context, "id", "ar_radar")), metrics.getPadding());

                //view binding
                this.radarView = (SPRadarView)displayView.findViewById(AppUtils.getResourceId(context, "id", "ar_radar"));
                infoGroup = (FrameLayout)displayView.findViewById(AppUtils.getResourceId(context, "id", "ar_info_group"));
                if(config.optBoolean("enable_info_window_hint")) {
                    hintUp = (TextView)(displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_ar_hint_up")));
                    hintDown = (TextView)(displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_ar_hint_down")));
                    hintLateral = (TextView)(displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_ar_hint_lateral")));
                }
                if(displayDesc != null && displayDesc.optBoolean("enable_page_control")) {
                    pageControl = (RelativeLayout)displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_rec_info"));
                    pageUpText = (TextView)displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_up_text"));
                    pageDownText = (TextView)displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_down_text"));
                    prevButton = (ImageButton)displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_near_ar_ib"));
                    nextButton = (ImageButton)displayView.findViewById(AppUtils.getResourceId(context, "id", "srch_far_ar_ib"));
                    ButtonClickListener prevListener = new ButtonClickListener(this);
                    prevButton.setOnClickListener(prevListener);
                    DetailClickListener nextListener = new DetailClickListener(this);
                    nextButton.setOnClickListener(nextListener);
                    pageControl.setVisibility(View.VISIBLE);
                }
            } else {
                JSONObject displayDesc = config.optJSONObject("direction_display");
                ImageView fingerBg = (ImageView)displayView.findViewById(AppUtils.getResourceId(context, "id", "navi_finger_img"));
                if(displayDesc != null) {
                    String fingerName = displayDesc.optString("image");
                    if(fingerName.length() != 0) {
                        int fingerResId = AppUtils.getResourceId(context, "drawable", fingerName);
                        if(fingerResId > 0) {
                            fingerBg.setImageDrawable(r.getDrawable(fingerResId));
                        }
                    }
                }
                naviFinger = (SPNaviFingerView)displayView.findViewById(AppUtils.getResourceId(context, "id", "navi_finger"));
                naviTitle = (TextView)displayView.findViewById(AppUtils.getResourceId(context, "id", "navi_finger_title"));
                naviDesc = (TextView)displayView.findViewById(AppUtils.getResourceId(context, "id", "navi_finger_desc"));
                if(metrics != null) {
                    applyRect(naviFinger, metrics.getBounds());
                    applyRect(naviTitle, metrics.getClipBounds());
                    applyRect(naviDesc, metrics.getHitArea());
                }
            }
        }
    }

    /**
     * Asks this controller to accept a data set. So that it can render markers.
     *
     * @see BaseController
     */
    public void setResult(ResultBase dataSource2) {
        setDataSourceOptions(dataSource2, false);
    }

    protected void setDataSourceOptions(ResultBase dataSource2, boolean add) {
        // The cast means any ResultBase that is not a SearchResult throws ClassCastException here.
        dataSource = (SearchResult)dataSource2;
        if(displayMode == 0) {
            // A SingleResult counts as the extra point: its raw item is appended after the search
            // items wherever this class copies the list.
            hasExtraPoint = dataSource instanceof SingleResult;
            cacheResults();
            updateExtraAngle();
            // Layout work is posted to the reality view's queue rather than run inline. The
            // direction mode posts its own update instead.
            realityView.post(new LayoutInitRunnable(this));
        } else {
            realityView.post(new NaviUpdateRunnable(this));
        }
    }

    /**
     * Registers a listener for the extra point bearing and the info windows in view.
     *
     * @see BaseController
     */
    public void setRotationCallback(ArListener callback) {
        this.rotationCallback = callback;
        // The empty probe call detects listeners that throw UnsupportedOperationException. Such
        // listeners still receive rotation angles but not visible indexes.
        try {
            this.rotationCallback.onVisibleIndexes(new Integer[0]);
        } catch(UnsupportedOperationException e) {
            notifyChanges = false;
        }
    }

    public void setPageCallback(IntCallback callback) {
        this.pageCallback = callback;
    }

    /**
     * Not supported by this class.
     *
     * @see BaseController
     */
    @Override
    public void requestBitmap(BitmapCallback callback) {
        setScreenshotCallback(callback);
    }

    public void setScreenshotCallback(BitmapCallback callback) {
    }

    public void setInfoListener(ProgressCallback listener) {
        this.infoListener = listener;
    }

    /**
     * Switches the AR viewport to portrait mode.
     *
     * @see BaseController
     */
    public void setPortraitMode(boolean force) {
        SessionManager s = SessionManager.getInstance();
        // The layout only changes when the session is not both ready and logged in, or when force
        // is set.
        if(!(s.isReady() && s.isLoggedIn()) || force) {
            applyPortraitLayout();
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Switches the AR viewport to landscape mode.
     *
     * @see BaseController
     */
    public void setScreenOrientation(boolean force, boolean apply) {
        // The screen edges are re-measured from the reality view only when it has a size and no
        // tag; the shorter side becomes screenMin.
        Point d = new Point(realityView.getWidth(), realityView.getHeight());
        if(d.x != 0 && d.y != 0) {
            if(realityView.getTag() == null) {
                if(d.x > d.y) {
                    screenMin = d.y;
                    screenMax = d.x;
                } else {
                    screenMin = d.x;
                    screenMax = d.y;
                }
            }
        }
        if(apply) {
            SessionManager s = SessionManager.getInstance();
            if(!(s.isReady() && s.isLoggedIn()) || force) {
                applyLandscapeLayout();
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if(apply) {
                // The camera resume is posted to run after the orientation request.
                cameraView.post(new CameraResumeRunnable(this));
            }
        }
    }

    protected void applyOrientation(float[] sensorValues) {
        headingValues = sensorValues; // saved global
        // Index 0 of the sensor values is taken as the heading in degrees.
        heading = headingValues[0];
        if(displayMode == 0) {
            radarView.setNorthRotation(heading);
            radarView.invalidate();
            if(extraAngle != -1) {
                if(rotationCallback != null) {
                    // Example: an extra angle of 30 with heading 300 gives -270, which is reported
                    // as 90.
                    float e = extraAngle - heading;
                    if(e < 0) {
                        e += 360;
                    }
                    rotationCallback.onRotation((int)e);
                }
            }
            // updatePending lets only one info-window request through until updateInfoWindows sets
            // it again.
            if(infoScales != null && updatePending && infoUpdatesEnabled) {
                updatePending = false;
                messageHandler.sendEmptyMessage(3);
            }
        } else {
            float rotation = getRelativeBearing();
            naviFinger.setAngles(rotation, bearing, sensorValues);
            naviFinger.invalidate();
        }
        // Shows the display only if it was hidden by attach. After clearTag it
        // stays hidden.
        if(displayView.getVisibility() == View.INVISIBLE) {
            if(displayView.getTag() != null) {
                displayView.setVisibility(View.VISIBLE); //to avoid flashing views
                displayView.setTag(null);
            }
        }
        invalidateView();
    }

    /**
     * Changes the layout of the viewport for the given screen rotation.
     *
     * @param mode The rotation, 0 to 3
     * @param orientation 1 for portrait, otherwise landscape
     * @see BaseController
     * @see OrientationListener
     * @see OrientationSensor
     */
    public void applyRotation(int mode, int orientation) {
        // Runs only once ready is set and the display is shown. Each mode sizes the reality view,
        // pads it and sets its pivot, with an angle in the rotated cases, then resizes the
        // children.
        if(realityView != null && ready && displayView.getVisibility() != View.INVISIBLE) {
            ViewGroup v = realityView;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Example: with screenMin 1080 and screenMax 1920, mode 1 in portrait makes the view
            // 3000 by 1920, with 1080 of left padding and a 90 degree pivot at (1080, 0).
            switch(mode) {
                case 0:
                    if(orientation == 1) {
                        lp.width = screenMin;
                        lp.height = screenMax;
                        realityView.setPadding(0, 0, 0, 0);
                        realityView.setPivot(0, 0);
                    } else {
                        lp.width = screenMax;
                        lp.height = screenMax + screenMin;
                        realityView.setPadding(0, screenMin, 0, 0);
                        realityView.setPivot(0, screenMin);
                    }
                    fitChildrenPortrait();
                    break;
                case 1:
                    if(orientation == 1) {
                        lp.width = screenMax + screenMin;
                        lp.height = screenMax;
                        realityView.setPadding(screenMin, 0, 0, 0);
                        realityView.setPivot(screenMin, 0, 90);
                    } else {
                        lp.width = screenMax;
                        lp.height = screenMin;
                        realityView.setPadding(0, 0, 0, 0);
                        realityView.setPivot(0, 0);
                    }
                    fitChildrenLandscape();
                    break;
                case 2:
                    if(orientation == 1) {
                        lp.width = screenMax + screenMin;
                        lp.height = screenMax * 2;
                        realityView.setPadding(screenMin, screenMax, 0, 0);
                        realityView.setPivot(screenMin, screenMax, -180);
                    } else {
                        lp.width = screenMax;
                        lp.height = screenMax + screenMin;
                        realityView.setPadding(screenMax - screenMin, screenMin, 0, 0);
                        realityView.setPivot(screenMax, screenMin, 90);
                    }
                    fitChildrenPortrait();
                    break;
                case 3:
                    if(orientation == 1) {
                        lp.width = screenMax;
                        lp.height = screenMax + screenMin;
                        realityView.setPadding(0, screenMax, 0, 0);
                        realityView.setPivot(0, screenMax, -90);
                    } else {
                        lp.width = screenMax * 2;
                        lp.height = screenMin * 2;
                        realityView.setPadding(screenMax, screenMin, 0, 0);
                        realityView.setPivot(screenMax, screenMin, -180);
                    }
                    fitChildrenLandscape();
                    break;
            }
            // The params object was changed in place; setting it back requests the new layout.
            v.setLayoutParams(lp);
        }
    }

    /**
     * Same as onLocationChanged(Location).
     *
     * @see BaseController
     * @see LocationCallback
     */
    @Override
    public void onNetworkLocation(Location newLocation) {
        location = newLocation;
        onPositionChanged(location.getLatitude(), location.getLongitude());
    }

    public void setLandscapeSize(View view) {
        setViewSize(view, screenMax, screenMin);
    }

    protected boolean shouldReorder(boolean force) {
        return false;
    }

    protected void onSearchDone(boolean resorted) {
    }

    @Override
    public void onOrientationChanged(float[] value) {
        // Updates that arrive after stopOrientation has cleared the sensor are dropped.
        if(orientationSensor != null) {
            applyOrientation(value);
        }
    }

    public int getPriority() {
        return 0;
    }

    /**
     * Initializes the orientation sensor.
     *
     * @see BaseController
     */
    public void startOrientation() {
        if(orientationSensor == null) {
            orientationSensor = new OrientationSensor(context);
            // The listener is only added when listening starts, and stopOrientation checks
            // sensorsAvailable to know whether to remove it.
            sensorsAvailable = orientationSensor.startListening();
            if(sensorsAvailable) {
                orientationListenerId = orientationSensor.addListener(this);
            }
        }
    }

    /**
     * Stops and de-initializes the orientation sensor.
     *
     * @see BaseController
     */
    public void stopOrientation() {
        if(orientationSensor != null) {
            if(sensorsAvailable) {
                orientationSensor.removeListener(orientationListenerId);
                orientationSensor.stopListening();
            }
            orientationSensor = null;
        }
    }

    protected void clearBusy() {
        searching = false;
    }

    /**
     * Refreshes the info windows and the page label (x of y) for the current page.
     *
     * @see BaseController
     */
    protected void refreshPage() {
        // The lock is normally already held by the caller, so this call returns false;
        // bindInfoWindows then releases the lock.
        lockPage();
        bindInfoWindows(false);
        //change page num
        int total = dataSource.getItems().length(), len = dataSource.getPageSize();
        if(hasExtraPoint) {
            // The extra point counts as a record. Example: 24 items plus the extra point, page
            // size 10, page 3 shows 21-25 with a total of 25.
            total++;
        }
        if(len == 0) len = total;
        this.pageStart = (this.currentPage - 1) * len;
        pageEnd = Math.min(this.pageStart + len, total);
        if(pageControl != null) {
            String unit = context.getString(AppUtils.getResourceId(context, "string", "search_unit_record"));
            String up_text = String.format("%d-%d%s", pageStart + 1, this.pageEnd, unit);
            String down_text = String.format("%s%d%s", context.getString(AppUtils.getResourceId(context, "string", "near_search_result_total_brief")), total, unit);
            pageUpText.setText(up_text);
            pageDownText.setText(down_text);
            invalidateView();
        }
        if(pageCallback != null) {
            pageCallback.onPageChanged(currentPage);
        }
    }

    @Override
    public GLSurfaceView getGlSurface() {
        return null;
    }

    protected void disableInfoUpdates() {
        this.infoUpdatesEnabled = false;
    }

    public void forcePortrait() {
        setPortraitMode(false);
    }

    public void pauseCamera() {
        hasPendingLoad = false;
        cameraView.releaseCamera();
    }

    public void cancelPending() {
        invalidateView();
    }

    public void invalidateReality() {
        invalidateView();
    }

    public int getRotation() {
        return Surface.ROTATION_0;
    }

    public synchronized Integer[] getVisibleIndexes() {
        // Returns a copy, so callers can keep the array while later passes replace the list.
        return (Integer[])selectedIndexes.toArray(new Integer[0]);
    }

    public SearchResult getDataSource() {
        return dataSource;
    }

    protected void cacheResults() {
        // cachedResults is a parsed copy with the extra point appended, or the data source's own
        // array when there is no extra point.
        JSONArray tmp = dataSource.getItems();
        if(hasExtraPoint) {
            try {
                tmp = new JSONArray(tmp.toString())/* copy first */.put(tmp.length(), ((SingleResult)dataSource).getRaw());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        cachedResults = tmp;
    }

    /**
     * Locks paging.
     *
     * @return boolean Whether or not the page has been locked by this call
     */
    protected boolean lockPage() {
        // Returns true when this call set the flag and false when it was already set.
        if(searching) {
            return false;
        }
        searching = true;
        return true;
    }

    /**
     * Returns whether paging is locked.
     *
     * @return boolean Whether or not paging is locked
     * @see BaseController
     */
    protected boolean isBusy() {
        return searching;
    }

    public void prepareWindow() {
        Activity d = (Activity)context;
        Window window = d.getWindow();
        int flags = window.getAttributes().flags;
        // Fullscreen is only requested when the flag is not already set.
        if((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            window.setFlags(flags | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int ro = d.getRequestedOrientation();
        Point display = AppUtils.getScreenSize(context);
        // prepareWindow always leaves the activity requesting portrait.
        if(ro != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            d.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // screenMin and screenMax are the short and long screen edges whatever the current
        // orientation, and the portrait size copies them.
        if(display.x > display.y) {
            screenMin = display.y;
            screenMax = display.x;
        } else {
            screenMin = display.x;
            screenMax = display.y;
        }
        portraitWidth = screenMin;
        portraitHeight = screenMax;
        //hides title bar, which can only be asked for before the content is set
        if(window.peekDecorView() == null) window.requestFeature(Window.FEATURE_NO_TITLE);
        SessionManager.init(context.getApplicationContext());
    }

    protected View getDisplayView() {
        return displayView;
    }

    @Override
    public View getView() {
        return wrapperView;
    }

    @Override
    public SPCameraView getCameraView() {
        return cameraView;
    }

    /**
     * Clears the display tag so that sensor updates do not show the display.
     *
     * @see BaseController
     */
    public void clearTag() {
        if(displayView != null) {
            displayView.setTag(null);
        }
    }

    public void prevPage() {
        // As in nextPage, the lock is released at once when there is no page to move to; otherwise
        // refreshPage runs with the lock held.
        if(lockPage()) {
            int total = dataSource.getPageCount();
            if(currentPage > 1) { // current page index
                currentPage--;
                if(pageControl != null) {
                    if(currentPage == 1) {
                        prevButton.setEnabled(false);
                    }
                    if(currentPage < total) {
                        if(!nextButton.isEnabled()) {
                            nextButton.setEnabled(true);
                        }
                    }
                }
                refreshPage();
            } else {
                clearBusy();
            }
        }
    }

    public void nextPage() {
        if(lockPage()) {
            int total = dataSource.getPageCount();
            if(currentPage < total) {
                currentPage++;
                if(pageControl != null) {
                    if(currentPage == total) {
                        nextButton.setEnabled(false);
                    }
                    if(currentPage > 1) {
                        if(!prevButton.isEnabled()) {
                            prevButton.setEnabled(true);
                        }
                    }
                }
                refreshPage();
            } else {
                clearBusy();
            }
        }
    }

    protected void updatePageButtons() {
        if(pageControl != null) {
            // The previous button is always disabled here, as on the first page. Next is enabled
            // unless the current page is the last one.
            prevButton.setEnabled(false);
            if(currentPage == dataSource.getPageCount()) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    public void invalidateView() {
        if(realityView != null) {
            // The invalidated rectangle follows the requested orientation: screenMax by screenMin
            // in landscape, and screenMin by screenMax otherwise. postInvalidate may be called off
            // the UI thread.
            if(((Activity)context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                realityView.postInvalidate(0, 0, screenMax, screenMin);
            } else {
                realityView.postInvalidate(0, 0, screenMin, screenMax);
            }
        }
    }
}
