/*
 * Draws the current page of result items as textured info-window quads with OpenGL ES 1.x, in a GL
 * view stacked directly above the reality view and driven by orientation sensor callbacks.
 * onRotationMatrixChanged stores each new rotation as the view matrix and requests a render only
 * when the previous frame has finished, which the volatile frameReady flag tracks. onDrawFrame
 * applies the camera and view matrices, draws a translucent ground grid, then builds each item's
 * textures on first use by laying out an off-screen info-window view and capturing it to a bitmap.
 * After drawing, the same camera, view and X-rotation product is inverted per marker to find the
 * markers under the screen and the marker under a touch. onSurfaceChanged must run before any
 * frame, because it sets the near-plane extents, unit scale and ground plane that drawing and hit
 * tests use.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.lab.ar.data.ResultBase;
import com.galvonex.lab.ar.data.SingleResult;
import com.galvonex.lab.ar.graphic.SPGraphicView;
import com.galvonex.lab.ar.graphic.TextureCache;
import com.galvonex.lab.ar.graphic.gl.BufferUtils;
import com.galvonex.lab.ar.graphic.gl.GroundPlane;
import com.galvonex.lab.ar.graphic.gl.Marker;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.OrientationCallback;
import com.galvonex.lab.ar.util.RotationMatrixListener;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArGlRenderer extends ArDisplayController implements GLSurfaceView.Renderer, OrientationCallback, RotationMatrixListener {
    private static final String TAG = ArGlRenderer.class.getSimpleName();
    /**
     * Created in attach; null before that, so start, shouldReorder and refreshPage check it before
     * posting to it.
     */
    SPGraphicView graphicView;
    /**
     * Created in attach and shown by refreshPage before each page reload.
     */
    LoadingViewHolder loadingView;
    /**
     * Set in onSurfaceChanged and used with fovHorizontal by onGravityChanged to choose the radar
     * fan angle.
     */
    private float fovVertical;
    /**
     * Half the surface width in pixels; pixel x values are mapped to -1..1 as (x - halfWidth) /
     * halfWidth, so 0 becomes -1 and the full width becomes +1.
     */
    private float halfWidth;
    private float halfHeight;
    private float cameraX;
    private float cameraY;
    /**
     * Eye Z of the look-at camera. onSurfaceCreated sets it to 100 or 0, and onDrawFrame lowers it
     * by 2 per frame until it reaches 0. Markers are drawn without back-face culling while it is
     * above 0.
     */
    private float initAnimation;
    private int surfaceWidth;
    private int surfaceHeight;
    private float aspectRatio;
    /**
     * Half extents of the near plane at distance 0.01, set in onSurfaceChanged; scaling normalized
     * screen coordinates by these gives points on that plane.
     */
    private float nearHalfWidth;
    private float nearHalfHeight;
    /**
     * Set to a quarter of the near-plane half height, negated; yOffsetScaled is that times 2500
     * and becomes the base vertical offset of every marker.
     */
    private float yOffset = 0.0F;
    private float yOffsetScaled = 0.0F;
    private float yOffsetUnits = 0.0F;
    /**
     * Surface pixels per near-plane unit, halfWidth / nearHalfWidth; unitScale is 2500 divided by
     * this.
     */
    private float pixelsPerUnit;
    /**
     * Starts at 45 and is recomputed in onSurfaceChanged; adjustForOverlap skips neighbours whose
     * relative angle exceeds it.
     */
    private float fovHorizontal = 45F;
    /**
     * Stays -1 until startOrientation registers with the sensor; stopOrientation passes it back to
     * remove the listener.
     */
    private int rotationListenerId = -1;
    /**
     * Latest rotation matrix from the sensor, stored by reference. It is null until the first
     * callback; onDrawFrame then skips the ground plane and hit tests stay disabled through
     * touchEnabled.
     */
    private float[] viewMatrix;
    /**
     * Filled by Matrix.frustumM in onSurfaceChanged with the same near-plane extents that
     * gluPerspective loads into GL.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Look-at matrix rebuilt by updateCameraMatrix; it is the first factor of the modelview stack
     * and of both hit-test products.
     */
    private float[] cameraMatrix = new float[16];
    private int poseListenerId = -1;
    /**
     * Surface.ROTATION_* value last chosen by onGravityChanged, or -1 when none is chosen.
     * onSurfaceChanged resets it so the next gravity reading applies a rotation again.
     */
    private int currentOrientation = -1;
    /**
     * Index 0 is the angle of the X-axis rotation applied to markers in onDrawFrame and rebuilt in
     * both hit tests; every display rotation sets it to 90 with the other two entries at 0.
     */
    private int[] orientationAngles = {90, 0, 0};
    /**
     * Last display rotation from onRotationMatrixChanged; its default 0 equals Surface.ROTATION_0.
     * onGravityChanged keys its tilt table on it.
     */
    private int lastOrientation;
    private boolean autoDisplayRotation;
    /**
     * markers, frames and anchorPoints are indexed by each item's "_rid" value, while
     * intersectRects is indexed by the item's position in the list; all four are sized to the item
     * count in setDataSourceOptions.
     */
    private RectF[] frames;
    private PointF[] anchorPoints;
    private RectF[] intersectRects;
    private Marker[] markers;
    private GroundPlane groundPlane;
    /**
     * World units per surface pixel at the marker scale, 2500 / pixelsPerUnit. Markers are scaled
     * by it, and pixel offsets from adjustForOverlap are converted with it.
     */
    private float unitScale;
    private View infoWindowView;
    private View infoWindowFrame;
    private BitmapCallback screenshotCallback;
    /**
     * Holds one texture per sheet, keyed by the "li" name, and one per item, keyed "texture_" +
     * name + "_rid".
     */
    private TextureCache textureCache = new TextureCache();
    /**
     * Written on the sensor callback thread and the GL thread, hence volatile. When false, a
     * render is already pending and further rotation callbacks only store the matrix.
     */
    private volatile boolean frameReady;
    /**
     * Set by setDataSourceOptions off the GL thread; onDrawFrame does the flush on the GL thread,
     * where the GL texture calls must run.
     */
    private volatile boolean texturesDirty;
    /**
     * List position of the marker chosen by the last touch, or -1 after a miss; drawMarkers tints
     * it when highlightSelected is set.
     */
    private int selectedIndex;
    boolean highlightSelected;
    /**
     * Touches are hit-tested only once a frame has been drawn with a view matrix.
     */
    boolean touchEnabled;
    /**
     * Routes touches to layoutInfoWindows through selectMarkerAt.
     */
    private final View.OnTouchListener touchListener = new PaneTouchListener(this);

    /**
     * Pairs with the vertex order built in loadMarkerTexture: (left, frameHeight) gets (0,0),
     * (left, 0) gets (0,1), (right, frameHeight) gets (1,0) and (right, 0) gets (1,1), drawn as a
     * four-vertex triangle strip.
     */
    private static final FloatBuffer TEXTURE_COORDS = BufferUtils.createFloatBuffer(new float[] {
            0.0F, 0.0F,
            0.0F, 1.0F,
            1.0F, 0.0F,
            1.0F, 1.0F
    });
    /**
     * The same four vertices with the s coordinate mirrored, so the image is flipped left to
     * right.
     */
    private static final FloatBuffer FLIPPED_TEXTURE_COORDS = BufferUtils.createFloatBuffer(new float[] {
            1.0F, 0.0F,
            1.0F, 1.0F,
            0.0F, 0.0F,
            0.0F, 1.0F
    });

    /**
     * Refuses to construct unless the auth type is ADVANCED_TYPE, then prepares the off-screen
     * info-window view that every texture is captured from.
     */
    public ArGlRenderer(Context context, LayoutMetrics iconStyle) {
        super(context, iconStyle);
        int resId;
        // The exception message is read from the "runtime_auth_failed" string resource, so
        // construction fails before any view is inflated.
        if (AppUtils.getInstance().getAuthType() != AuthType.ADVANCED_TYPE) {
            resId = AppUtils.getResourceId(context, "string", "runtime_auth_failed");
            throw new RuntimeException(context.getString(resId));
        }
        // Auto display rotation is on unless the config sets "disable_auto_display_rotation";
        // onGravityChanged applies rotations only when this is true.
        this.autoDisplayRotation = !this.config.optBoolean("disable_auto_display_rotation");
        this.infoWindowView = View.inflate(this.context, AppUtils.getResourceId(this.context, "layout", "ar_info_window_gl"), null);
        this.infoWindowView.setVisibility(View.INVISIBLE);
        // MeasureSpec mode 0 is UNSPECIFIED, so the view is measured at its own wanted size;
        // laying it out at that size gives the child views bounds before any capture.
        this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.infoWindowView.layout(0, 0, this.infoWindowView.getMeasuredWidth(), this.infoWindowView.getMeasuredHeight());
        this.infoWindowFrame = this.infoWindowView.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_frame"));
        // Starts with an empty texture cache and a frame tag that cannot match any sheet name, so
        // the first draw builds every texture.
        loadFrameDrawable();

        // Called after the view is prepared; it is inherited from ArDisplayController.
        disableInfoUpdates();
    }

    /**
     * Drops every cached texture and sets the frame tag to "". Because loadMarkerTexture replaces
     * an empty "li" with "android", no sheet name matches the tag, and the next draw must rebuild
     * the frame view.
     */
    private void loadFrameDrawable() {
        this.textureCache.clear();
        this.infoWindowFrame.setTag("");
    }

    private void loadExtraAngle() {
        // Calls the inherited clearBusy directly, because this class overrides clearBusy with an
        // empty body; the refresh is posted because this runs on the GL thread inside drawMarkers.
        super.clearBusy();
        this.graphicView.post(new ViewRefreshRunnable(this));
    }

    /**
     * Finds which markers on the current page overlap the screen by casting rays through opposite
     * screen corners into each marker's own space. The four corners are mapped to directions on
     * the near plane (w = 0). For each marker, the inverse of camera × view × rotX × model turns a
     * direction into marker space, and it is scaled so its z equals translateZ. Two opposite
     * corners then span a rectangle that is tested against the marker bounds, and each of the four
     * diagonals is tried until one intersects.
     */
    private void findVisibleMarkers() {
        int portrait = ((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0;
        int longSide, shortSide;
        if (portrait != 0) {
            longSide = this.screenMin;
            shortSide = this.screenMax;
        } else {
            shortSide = this.screenMin;
            longSide = this.screenMax;
        }

        // project screen corners to a plane at Z=-0.01
        float rx = 0F;
        // Y is flipped because screen y grows downward and GL y grows upward. With shortSide 1080
        // and halfHeight 540, pixel row 0 gives ry = 1080, then (1080 - 540) / 540 = 1, then
        // nearHalfHeight.
        float ry = shortSide - rx;
        rx = (rx - this.halfWidth) / this.halfWidth;
        ry = (ry - this.halfHeight) / this.halfHeight;
        rx *= this.nearHalfWidth;
        ry *= this.nearHalfHeight;
        float ltX = rx;
        float ltY = ry;
        float[] leftTopE = new float[] { ltX, ltY, -0.01F, 0F };

        rx = 0F;
        ry = shortSide - shortSide;
        rx = (rx - this.halfWidth) / this.halfWidth;
        ry = (ry - this.halfHeight) / this.halfHeight;
        rx *= this.nearHalfWidth;
        ry *= this.nearHalfHeight;
        float lbX = rx;
        float lbY = ry;
        float[] leftBottomE = new float[] { lbX, lbY, -0.01F, 0F };

        rx = longSide;
        ry = shortSide - 0F;
        rx = (rx - this.halfWidth) / this.halfWidth;
        ry = (ry - this.halfHeight) / this.halfHeight;
        rx *= this.nearHalfWidth;
        ry *= this.nearHalfHeight;
        float rtX = rx;
        float rtY = ry;
        float[] rightTopE = new float[] { rtX, rtY, -0.01F, 0F };

        rx = longSide;
        ry = shortSide - shortSide;
        rx = (rx - this.halfWidth) / this.halfWidth;
        ry = (ry - this.halfHeight) / this.halfHeight;
        rx *= this.nearHalfWidth;
        ry *= this.nearHalfHeight;
        float rbX = rx;
        float rbY = ry;
        float[] rightBottomE = new float[] { rbX, rbY, -0.01F, 0F };

        float[] calcPos = new float[] { 0F, 0F, 0F, 1F };

        // The same X rotation by orientationAngles[0] that onDrawFrame applies to markers after
        // the ground plane, so these rays match what was drawn.
        float[] adjustMatrix = new float[16];
        Matrix.setIdentityM(adjustMatrix, 0);
        Matrix.setRotateM(adjustMatrix, 0, this.orientationAngles[0], 1F, 0F, 0F);

        // compute unprojection matrix
        float[] modelMatrix = new float[16];
        float[] t1 = new float[16];
        // The product is camera × view × rotX, in the order the modelview stack receives them in
        // onDrawFrame.
        Matrix.multiplyMM(t1, 0, this.cameraMatrix, 0, this.viewMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, t1, 0, adjustMatrix, 0);

        // The page range is computed the same way in adjustForOverlap, drawMarkers and
        // layoutInfoWindows, and all four must agree on which items are on screen.
        JSONArray data = dataSource.getItems();
        int count = data.length();
        int maxPages = dataSource.getPageSize();
        // The extra point is appended to a copy made through toString, so the data source's own
        // array is not changed; if the copy fails, the original array and count are used.
        if (hasExtraPoint) {
            try {
                data = new JSONArray(data.toString()).put(count, ((SingleResult) dataSource).getRaw());
                count = data.length();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // A page size of 0 means a single page with every item.
        if (maxPages == 0) {
            maxPages = data.length();
        }

        // currentPage is 1-based; with page size 10 and page 2, start is 10 and end is min(20,
        // count).
        int start = (this.currentPage - 1) * maxPages;
        int end = Math.min(maxPages + start, count);

        // Scratch space: floats 0-15 hold the product, 16-31 its inverse, and 32-35 the
        // transformed corner direction.
        float[] result = new float[9 * 4];
        ArrayList<Integer> visibleIndexes = new ArrayList<>();
        for (int index = start; index < end; ++index) {
            int pointIndex = data.optJSONObject(index).optInt("_rid");
            Marker marker = this.markers[pointIndex];
            if (marker == null) {
                continue;
            }

            // Folds heading plus rotation into -180..180. With heading 350 and rotation -20, (350
            // + 360 - 20) % 360 = 330, which is above 180, so it is redone as (350 - 360 - 20) %
            // 360 = -30.
            float relativeAngle = (this.heading + 360F + marker.rotation) % 360F;
            if (relativeAngle > 180F) {
                relativeAngle = (this.heading - 360F + marker.rotation) % 360F;
            }
            if (Math.abs(relativeAngle) > 180F) {
                continue;
            }

            float[] markerMatrix = marker.getModelMatrix();
            if (markerMatrix == null) {
                continue;
            }

            // The inverse goes into offset 16 so that offset 0 can be reused by the next marker.
            Matrix.multiplyMM(result, 0, modelMatrix, 0, markerMatrix, 0);
            Matrix.invertM(result, 16, result, 0);

            RectF bounds = marker.getBounds();

            // test the screen diagonal from left top to right bottom against the marker bounds
            Matrix.multiplyMV(result, 32, result, 16, leftTopE, 0);
            // Scales the direction so its z lands on translateZ, giving the x and y where that
            // corner's ray meets the plane at the marker's depth.
            float lx = marker.translateZ / result[32 + 2];
            float minX = result[32 + 0] * lx;
            float maxY = result[32 + 1] * lx;
            Matrix.multiplyMV(result, 32, result, 16, rightBottomE, 0);
            lx = marker.translateZ / result[32 + 2];
            float otherX = result[32 + 0] * lx;
            float otherY = lx * result[32 + 1];
            float maxX;
            if (otherX < minX) {
                maxX = minX;
                minX = otherX;
            } else {
                maxX = otherX;
            }
            if (maxY < otherY) {
                maxY = otherY;
            }
            // The latest diagonal's rectangle is stored for this list position even when it
            // misses, so later diagonals overwrite it.
            this.intersectRects[index] = new RectF(minX, maxY, maxX, otherY);
            // The rectangle is passed with otherY as top and maxY as bottom, matching the y-up
            // bounds built in loadMarkerTexture.
            boolean testIntersect = bounds.intersects(minX, otherY, maxX, maxY);
            if (!testIntersect) {
                // right top to left bottom
                Matrix.multiplyMV(result, 32, result, 16, rightTopE, 0);
                lx = marker.translateZ / result[32 + 2];
                minX = result[32 + 0] * lx;
                maxY = result[32 + 1] * lx;
                Matrix.multiplyMV(result, 32, result, 16, leftBottomE, 0);
                lx = marker.translateZ / result[32 + 2];
                otherX = result[32 + 0] * lx;
                otherY = lx * result[32 + 1];
                if (otherX < minX) {
                    maxX = minX;
                    minX = otherX;
                } else {
                    maxX = otherX;
                }
                if (maxY < otherY) {
                    maxY = otherY;
                }
                this.intersectRects[index] = new RectF(minX, maxY, maxX, otherY);
                testIntersect = bounds.intersects(minX, otherY, maxX, maxY);
            }
            if (!testIntersect) {
                // right bottom to left top
                Matrix.multiplyMV(result, 32, result, 16, rightBottomE, 0);
                lx = marker.translateZ / result[32 + 2];
                minX = result[32 + 0] * lx;
                maxY = result[32 + 1] * lx;
                Matrix.multiplyMV(result, 32, result, 16, leftTopE, 0);
                lx = marker.translateZ / result[32 + 2];
                otherX = result[32 + 0] * lx;
                otherY = lx * result[32 + 1];
                if (otherX < minX) {
                    maxX = minX;
                    minX = otherX;
                } else {
                    maxX = otherX;
                }
                if (maxY < otherY) {
                    maxY = otherY;
                }
                this.intersectRects[index] = new RectF(minX, maxY, maxX, otherY);
                testIntersect = bounds.intersects(minX, otherY, maxX, maxY);
            }
            if (!testIntersect) {
                // left bottom to right top
                Matrix.multiplyMV(result, 32, result, 16, leftBottomE, 0);
                lx = marker.translateZ / result[32 + 2];
                minX = result[32 + 0] * lx;
                maxY = result[32 + 1] * lx;
                Matrix.multiplyMV(result, 32, result, 16, rightTopE, 0);
                lx = marker.translateZ / result[32 + 2];
                otherX = result[32 + 0] * lx;
                otherY = lx * result[32 + 1];
                if (otherX < minX) {
                    maxX = minX;
                    minX = otherX;
                } else {
                    maxX = otherX;
                }
                if (maxY < otherY) {
                    maxY = otherY;
                }
                this.intersectRects[index] = new RectF(minX, maxY, maxX, otherY);
                testIntersect = bounds.intersects(minX, otherY, maxX, maxY);
            }

            // The appended extra point can be drawn and hit, but it is never reported as visible.
            if (testIntersect
                    && (!hasExtraPoint || index != count - 1)) {
                visibleIndexes.add(index);
            }
        }

        // Visible positions are re-sorted through the data source only while a search refresh is
        // running.
        if (searchRefreshing) {
            dataSource.sortList(visibleIndexes);
        }
        // The list is replaced and listeners notified only when it changes, which avoids posting a
        // UI refresh every frame; the post moves the work off the GL thread.
        if (!this.selectedIndexes.equals(visibleIndexes)) {
            this.selectedIndexes = visibleIndexes;
            if (this.rotationCallback != null) {
                this.graphicView.post(new OverlayRefreshRunnable(this));
            }
        }
    }

    private void updateCameraMatrix() {
        // The target sits a tiny distance down -Z instead of at the origin, so the forward vector
        // keeps a nonzero length when initAnimation reaches 0 and the eye is at the origin.
        setLookAtMatrix(this.cameraMatrix, 0, this.cameraX, this.cameraY, this.initAnimation, 0F, 0F, -0.000001F, 0F, 1F, 0F);
    }

    /**
     * Shrinks rect to this item's scale and pushes it upward until it clears the frames of the
     * items placed before it on the page, then returns it in rect, centered on x = 0. Neighbours
     * are placed horizontally at relativeAngle × zoomFactor, and each overlap shifts the window so
     * its bottom meets that neighbour's top.
     */
    private void adjustForOverlap(int selectedIndex, RectF rect, float heading) {
        JSONArray data = dataSource.getItems();
        int count = data.length();
        int maxPages = dataSource.getPageSize();
        if (this.hasExtraPoint) {
            try {
                data = new JSONArray(data.toString()).put(count, ((SingleResult) dataSource).getRaw());
                count = data.length();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (maxPages == 0) {
            maxPages = data.length();
        }

        int start = (this.currentPage - 1) * maxPages;
        int end = Math.min(maxPages + start, count);

        RectF rect2 = new RectF(rect);
        float w = rect2.width();
        float h = rect2.height();
        // Shrinks around the center, and the offset below moves it back up so the top edge stays
        // fixed. For 200×100 at scale 0.5: offsetX 50, offsetY 25, (-100,0,100,100) becomes
        // (-50,25,50,75), then (-50,0,50,50).
        float offsetX = (w - infoScales[selectedIndex] * w) / 2.0F;
        float offsetY = (h - infoScales[selectedIndex] * h) / 2.0F;
        rect2.inset(offsetX, offsetY);
        rect2.offset(0F, -offsetY);

        RectF intersection = null;
        // A pass is repeated while the intersection it leaves behind is non-empty, so every shift
        // is checked again against all earlier windows.
        while (intersection == null || !intersection.isEmpty()) {
            intersection = new RectF();
            // only the windows placed before the selected one are considered
            for (int index = start; index < end && index != selectedIndex; ++index) {
                JSONObject point = data.optJSONObject(index);
                int pointIndex = point.optInt("_rid");
                Marker marker = this.markers[pointIndex];
                RectF frame = frames[pointIndex];

                float relativeAngle = (heading + 360F + marker.rotation) % 360F;
                if (relativeAngle > 180F) {
                    relativeAngle = (heading - 360F + marker.rotation) % 360F;
                }
                // Neighbours more than fovHorizontal degrees away cannot share the screen with
                // this window, so they are not tested for overlap.
                if (Math.abs(relativeAngle) > this.fovHorizontal) {
                    continue;
                }
                // convert angles to view units
                float offset = relativeAngle * zoomFactor;
                // The neighbour's frame is re-centered at its angular offset so both windows are
                // compared in the same horizontal units.
                RectF t2 = new RectF(frame);
                t2.offset(offset - t2.centerX(), 0F);
                if (intersection.setIntersect(t2, rect2)
                        && intersection.width() * intersection.height() / (t2.width() * t2.height()) > 0F) {
                    // Moves the window so its bottom edge meets the neighbour's top; with t2.top
                    // 120 and rect.bottom 100, both rects move by +20.
                    float overlapOffset = t2.top - rect.bottom;
                    rect.offset(0F, overlapOffset);
                    rect2.offset(0F, overlapOffset);
                }
            }
        }
        // Only the vertical shift is kept; the horizontal position comes from the marker's Y
        // rotation.
        rect2.offset(-rect2.centerX(), 0F);
        rect.set(rect2);
    }

    /**
     * Draws each item on the current page as one quad in two passes: first the shared sheet
     * texture, then the item's own text texture over it with blending. Textures and markers are
     * created on first use by loadMarkerTexture, so it must run for an item before that item's
     * marker is read.
     */
    private void drawMarkers(GL10 gl) {
        // Without a template there are no sheet descriptions, so nothing can be built or drawn.
        if (templateJson == null) {
            return;
        }
        JSONArray data = dataSource.getItems();
        int count = data.length();
        int maxPages = dataSource.getPageSize();
        if (hasExtraPoint) {
            try {
                data = new JSONArray(data.toString()).put(count, ((SingleResult) dataSource).getRaw());
                count = data.length();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (maxPages == 0) {
            maxPages = data.length();
        }

        int start = (this.currentPage - 1) * maxPages;
        int end = Math.min(maxPages + start, count);

        boolean isLastPage = false;

        for (int index = start; index < end; ++index) {
            // Busy state is checked once, on the first item of the page; after the loop,
            // loadExtraAngle clears it and posts a view refresh.
            if (index == start && this.isBusy()) {
                isLastPage = true;
            }

            JSONObject point = data.optJSONObject(index);
            loadMarkerTexture(gl, point, index);

            int pointIndex = point.optInt("_rid");
            Marker marker = this.markers[pointIndex];
            gl.glPushMatrix();

            // The touched marker is darkened to 80% gray only while highlighting is enabled.
            if (index == this.selectedIndex && this.highlightSelected) {
                gl.glColor4f(0.8f, 0.8f, 0.8f, 1f);
            } else {
                gl.glColor4f(1, 1, 1, 1);
            }

            gl.glMultMatrixf(marker.getTransformMatrix());

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Culling is left off during the opening camera animation and turned on once
            // initAnimation reaches 0.
            if (initAnimation == 0) {
                gl.glFrontFace(GL10.GL_CW);
                gl.glEnable(GL10.GL_CULL_FACE);
                gl.glCullFace(GL10.GL_BACK);
            }

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, marker.getVertices());

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, marker.getTextureId());
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_COORDS);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            // The second pass reuses the vertex and texture coordinate arrays still bound from the
            // first, and differs only in its texture.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, marker.getHighlightTextureId());
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            gl.glDisable(GL10.GL_TEXTURE_2D);

            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            // Culling is disabled for every item because it may have been enabled above, so later
            // GL state starts without it.
            gl.glDisable(GL10.GL_CULL_FACE);

            gl.glPopMatrix();
        }

        if (isLastPage) {
            this.loadExtraAngle();
        }
    }

    /**
     * Builds missing textures for one item and, when the item's own texture is missing or expired,
     * builds its Marker. It is synchronized on the renderer, as takeScreenshot is. The sheet
     * texture comes from one of three paths: the frame view already holds this sheet; the sheet is
     * cached and only the view is resized to its stored size; or the frame and logo drawables are
     * loaded, captured and uploaded under the sheet name.
     */
    private synchronized void loadMarkerTexture(GL10 gl, JSONObject point, int index) {
        String markerName = point.optString("li");
        // An item with no "li" name gets "android", and the name is written back into the item so
        // later frames find it.
        if (markerName.length() == 0) {
            try {
                markerName = "android";
                point.put("li", markerName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int pointIndex = point.optInt("_rid");
        // For "li" "android" and "_rid" 7, the per-item name is "texture_android7".
        String textureName = String.format("%s%s%d", "texture_", markerName, pointIndex);

        int textureId;

        boolean hasSheet = this.textureCache.has(markerName);
        boolean hasTexture = this.textureCache.has(textureName);
        boolean expired = this.textureCache.isExpired(textureName);

        // When the sheet and the item texture are both cached and the item texture has not
        // expired, nothing is rebuilt.
        if (!hasSheet || !hasTexture || expired) {
            JSONObject packageJson = this.templateJson;
            JSONObject labelJson = packageJson.optJSONObject(markerName);

            String drawableName = this.infoWindowFrame.getTag().toString();

            ImageView imageBg = (ImageView) this.infoWindowFrame.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_bg"));
            ImageView imageLogo = (ImageView) this.infoWindowFrame.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_logo"));
            TextView textTitle = (TextView) this.infoWindowFrame.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_title"));
            TextView textDesc = (TextView) this.infoWindowFrame.findViewById(AppUtils.getResourceId(this.context, "id", "info_window_desc"));

            // The frame tag names the sheet currently laid out in the frame view, so matching it
            // means the view already holds that sheet and only the cached id is needed.
            if (drawableName.equals(markerName)) {
                textureId = this.textureCache.getId(markerName);
            } else if (hasSheet) {
                JSONObject sheetJson = packageJson.optJSONObject(markerName);
                int frameWidth = sheetJson.optInt("frame_width");
                int frameHeight = sheetJson.optInt("frame_height");

                ViewGroup.LayoutParams layoutParam = this.infoWindowFrame.getLayoutParams();
                if (layoutParam == null) {
                    layoutParam = new ViewGroup.LayoutParams(frameWidth, frameHeight);
                } else {
                    layoutParam.width = frameWidth;
                    layoutParam.height = frameHeight;
                }
                this.infoWindowFrame.setLayoutParams(layoutParam);
                this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                this.infoWindowView.layout(0, 0, frameWidth, frameHeight);

                textureId = this.textureCache.getId(markerName);
            } else {
                // Texts are hidden so the sheet texture holds only the frame background and the
                // logo.
                textTitle.setVisibility(View.INVISIBLE);
                textDesc.setVisibility(View.INVISIBLE);
                imageBg.setVisibility(View.VISIBLE);

                String frameName = labelJson.optString("frame");
                String filePath = AppUtils.filesDirPath + File.separator + frameName;
                Drawable frameDrawable = imageBg.getDrawable();
                // Detaches the old drawable's callback before replacing it, so it no longer holds
                // a reference to the image view.
                if (frameDrawable != null) {
                    frameDrawable.setCallback(null);
                    imageBg.setImageDrawable(null);
                }
                // A file of that name in the files directory takes priority over a drawable
                // resource with the same name.
                if (FileUtils.fileExists(filePath)) {
                    frameDrawable = CommonUtils.loadBitmapDrawable(this.context, filePath);
                } else {
                    frameDrawable = this.context.getResources().getDrawable(AppUtils.getResourceId(this.context, "drawable", frameName));
                }
                imageBg.setImageDrawable(frameDrawable);

                ViewGroup.LayoutParams layoutParam = this.infoWindowFrame.getLayoutParams();
                // The frame view is sized to the background drawable's intrinsic size.
                int frameWidth = frameDrawable.getIntrinsicWidth();
                int frameHeight = frameDrawable.getIntrinsicHeight();
                if (layoutParam == null) {
                    layoutParam = new ViewGroup.LayoutParams(frameWidth, frameHeight);
                } else {
                    layoutParam.width = frameWidth;
                    layoutParam.height = frameHeight;
                }
                this.infoWindowFrame.setLayoutParams(layoutParam);
                this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                this.infoWindowView.layout(0, 0, frameWidth, frameHeight);

                // The tag records which sheet is now laid out, so the first branch can reuse it
                // for later items.
                this.infoWindowFrame.setTag(markerName);

                String logoName = labelJson.optString("logo");
                if (logoName.length() == 0) {
                    imageLogo.setVisibility(View.INVISIBLE);
                } else {
                    imageLogo.setVisibility(View.VISIBLE);

                    filePath = AppUtils.filesDirPath + File.separator + logoName;
                    Drawable logoDrawable;
                    if (FileUtils.fileExists(filePath)) {
                        logoDrawable = CommonUtils.loadBitmapDrawable(this.context, filePath);
                    } else {
                        logoDrawable = this.context.getResources().getDrawable(AppUtils.getResourceId(this.context, "drawable", logoName));
                    }
                    if (logoDrawable != null) {
                        Drawable oldLogo = imageLogo.getDrawable();
                        if (oldLogo != null) {
                            oldLogo.setCallback(null);
                            imageLogo.setImageDrawable(null);
                        }
                        ViewGroup.LayoutParams l = imageLogo.getLayoutParams();
                        l.width = logoDrawable.getIntrinsicWidth();
                        l.height = logoDrawable.getIntrinsicHeight();
                        imageLogo.setLayoutParams(l);
                        this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                        this.infoWindowView.layout(0, 0, this.infoWindowView.getMeasuredWidth(), this.infoWindowView.getMeasuredHeight());
                        imageLogo.setImageDrawable(logoDrawable);
                    }
                }

                // The captured size is stored back into the label JSON, and both the cached-sheet
                // path and the marker geometry below read it from there.
                Bitmap base = CommonUtils.captureView(this.context, this.infoWindowFrame);
                try {
                    labelJson.put("frame_width", base.getWidth());
                    labelJson.put("frame_height", base.getHeight());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Recycles the captured bitmap only when padding returned a new one; otherwise it
                // is the same bitmap and is recycled after upload.
                Bitmap textureBitmap = TextureCache.padToPowerOfTwo(base);
                if (textureBitmap != base) {
                    CommonUtils.recycleBitmap(base);
                }

                textureId = this.textureCache.upload(gl, markerName, textureBitmap);
                CommonUtils.recycleBitmap(textureBitmap);
            }

            // build the marker when its own texture is missing or expired
            if (!hasTexture || expired) {
                // A new marker replaces any previous one stored for this "_rid".
                Marker marker = new Marker();
                this.markers[pointIndex] = marker;

                // The item's "aa" value, negated, becomes the marker's Y rotation, which the
                // relative-angle checks and the model matrix use.
                float angle = (float) point.optDouble("aa");
                float baseOffset = this.yOffsetScaled;
                float scale = this.infoScales[index];

                marker.scaleX = this.unitScale;
                marker.scaleY = this.unitScale;
                marker.rotation = -angle;

                // Builds a quad centered on x = 0, spanning y 0 to frameHeight in pixels; a
                // 256×128 frame gives x -128..128 and y 0..128.
                int frameWidth = labelJson.optInt("frame_width");
                int frameHeight = labelJson.optInt("frame_height");
                float left = frameWidth / -2F;
                float top = 0F;
                float right = frameWidth / 2F;
                float bottom = frameHeight;

                // Four xyz vertices in triangle-strip order: (left, bottom), (left, top), (right,
                // bottom), (right, top), matching TEXTURE_COORDS.
                float[] vertices = new float[3 * 4];
                RectF rect = new RectF(left, 0F + top, right, 0F + bottom);
                RectF rect2 = new RectF(rect);
                this.frames[pointIndex] = rect2;

                // rect2 comes back shrunk and pushed above earlier windows; the difference between
                // the bottoms, in world units, plus the base offset is the lift. With height 128,
                // scale 0.5 and no overlap, the lift is 64 × unitScale + yOffsetScaled.
                adjustForOverlap(index, rect2, angle);
                float translateY = (rect.bottom - rect2.bottom) * this.unitScale + baseOffset;

                // Dividing by the item's scale pushes smaller windows farther away: scale 1 gives
                // -25, scale 0.5 gives -50.
                marker.translateZ = -25F / scale;
                marker.translateY = translateY / scale;

                // build vertices
                vertices[0 + 0] = left;
                vertices[0 + 1] = bottom;
                vertices[0 + 2] = 0F;
                vertices[3 + 0] = left;
                vertices[3 + 1] = top;
                vertices[3 + 2] = 0F;
                vertices[6 + 0] = right;
                vertices[6 + 1] = bottom;
                vertices[6 + 2] = 0F;
                vertices[9 + 0] = right;
                vertices[9 + 1] = top;
                vertices[9 + 2] = 0F;

                marker.setVertices(vertices);

                // touch bounds of the scaled window in marker space
                rect.offset(0F, translateY / this.unitScale);
                // These bounds are compared with points from the inverse model matrix in
                // findVisibleMarkers and layoutInfoWindows, so they must stay in the same units.
                float tx = (rect.width() - rect2.width()) / 2F;
                float ty = (rect.height() - rect2.height()) / 2F;
                // Shrinks rect to rect2's size while keeping its top edge: with 256×128 and rect2
                // 128×64, tx is 64 and ty is 32, the shift is -32 and the inset is 64,32, so the
                // top stays put and the height becomes 64.
                rect.offset(0F, -ty);
                rect.inset(tx, ty);
                // The division by scale matches the 1/scale applied to translateZ and translateY,
                // so the bounds and the marker's distance stay in proportion.
                rect.left /= scale;
                rect.top /= scale;
                rect.right /= scale;
                rect.bottom /= scale;

                marker.setBounds(rect.left, rect.top, rect.right, rect.bottom);
                marker.setTextureId(textureId);

                // compute the model matrix
                int offset = 0;
                // setRotateM followed by translateM and scaleM post-multiplies, so a vertex is
                // scaled first, then moved out to translateZ and lifted, then swung around Y by
                // the rotation.
                float[] modelMatrix = new float[16];
                Matrix.setIdentityM(modelMatrix, offset);
                Matrix.setRotateM(modelMatrix, offset, marker.rotation, 0F, 1F, 0F);
                Matrix.translateM(modelMatrix, offset, marker.translateX, marker.translateY, marker.translateZ);
                Matrix.scaleM(modelMatrix, offset, marker.scaleX, marker.scaleY, marker.scaleZ);
                marker.setModelMatrix(modelMatrix);

                // render the texts over an empty frame
                imageBg.setVisibility(View.INVISIBLE);
                // Only the texts are visible for this capture, so the item texture overlays the
                // sheet texture drawn first.
                imageLogo.setVisibility(View.INVISIBLE);

                JSONObject titleJson = labelJson.optJSONObject("title");
                // The title is drawn only when its "x" field is present and non-empty; its
                // position and size come from the label JSON in dp.
                boolean emptyTitle = titleJson.optString("x").length() == 0;
                if (emptyTitle) {
                    textTitle.setVisibility(View.INVISIBLE);
                } else {
                    textTitle.setVisibility(View.VISIBLE);

                    View bgTitle = (View) textTitle.getParent();
                    ViewGroup.LayoutParams layoutTitle = bgTitle.getLayoutParams();
                    layoutTitle.width = CommonUtils.dpToPx((float) titleJson.optInt("width"));
                    layoutTitle.height = CommonUtils.dpToPx((float) titleJson.optInt("height"));
                    bgTitle.setLayoutParams(layoutTitle);
                    View parent = (View) bgTitle.getParent();
                    // Padding on the grandparent places the title box at the x, y offset given in
                    // dp.
                    parent.setPadding(CommonUtils.dpToPx((float) titleJson.optInt("x")), CommonUtils.dpToPx((float) titleJson.optInt("y")), 0, 0);
                    this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                    this.infoWindowView.layout(0, 0, frameWidth, frameHeight);
                    textTitle.setTextSize((float) (titleJson.optDouble("fontsize") - 1.2));
                    // Any "#" is stripped before one is prefixed, so both "ff0000" and "#ff0000"
                    // parse.
                    textTitle.setTextColor(Color.parseColor("#" + titleJson.optString("fontcolor").replace("#", "")));

                    // Titles and descriptions are indexed by list position, as infoScales is.
                    textTitle.setText(this.infoTitles[index]);
                }

                JSONObject subtitle = labelJson.optJSONObject("distance");
                boolean emptySubtitle = subtitle.optString("x").length() == 0;
                if (emptySubtitle) {
                    textDesc.setVisibility(View.INVISIBLE);
                } else {
                    textDesc.setVisibility(View.VISIBLE);

                    View bgSubtitle = (View) textDesc.getParent();
                    ViewGroup.LayoutParams layoutSubtitle = bgSubtitle.getLayoutParams();
                    layoutSubtitle.width = CommonUtils.dpToPx((float) subtitle.optInt("width"));
                    layoutSubtitle.height = CommonUtils.dpToPx((float) subtitle.optInt("height"));
                    bgSubtitle.setLayoutParams(layoutSubtitle);
                    View parent = (View) bgSubtitle.getParent();
                    parent.setPadding(CommonUtils.dpToPx((float) subtitle.optInt("x")), CommonUtils.dpToPx((float) subtitle.optInt("y")), 0, 0);
                    this.infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                    this.infoWindowView.layout(0, 0, frameWidth, frameHeight);
                    textDesc.setTextSize((float) (subtitle.optDouble("fontsize") - 1.2));
                    textDesc.setTextColor(Color.parseColor("#" + subtitle.optString("fontcolor").replace("#", "")));

                    textDesc.setText(this.infoDescs[index]);
                }

                // The capture now holds only the texts, laid out at the sheet's frame size.
                Bitmap base = CommonUtils.captureView(this.context, this.infoWindowFrame);
                Bitmap pt1 = TextureCache.padToPowerOfTwo(base);
                if (pt1 != base) {
                    CommonUtils.recycleBitmap(base);
                }
                textureId = this.textureCache.upload(gl, textureName, pt1);
                CommonUtils.recycleBitmap(pt1);

                // The per-item text texture is stored as the highlight texture, which is the
                // second pass in drawMarkers.
                marker.setHighlightTextureId(textureId);
            }
        }
    }

    // builds a look-at view matrix
    private static void setLookAtMatrix(float[] m, int offset, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        // Forward is the unit vector from the eye to the target.
        float fx = centerX - eyeX;
        float fy = centerY - eyeY;
        float fz = centerZ - eyeZ;

        // Division by the length fails when eye and target coincide, which is why
        // updateCameraMatrix keeps its target slightly off the origin.
        float rlf = 1.0f / Matrix.length(fx, fy, fz);
        fx *= rlf;
        fy *= rlf;
        fz *= rlf;

        // compute forward cross up
        float sx = fy * upZ  -  fz * upY;
        float sy = fz * upX  -  fx * upZ;
        float sz = fx * upY  -  fy * upX;

        // and normalize
        float rls = 1.0f / Matrix.length(sx, sy, sz);
        sx *= rls;
        sy *= rls;
        sz *= rls;

        // compute side cross forward
        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;

        // In column-major storage, the rotation's rows are side, up and negated forward, so the
        // camera looks down -Z.
        m[offset + 0] = sx;
        m[offset + 1] = ux;
        m[offset + 2] = -fx;
        m[offset + 3] = 0.0f;

        m[offset + 4] = sy;
        m[offset + 5] = uy;
        m[offset + 6] = -fy;
        m[offset + 7] = 0.0f;

        m[offset + 8] = sz;
        m[offset + 9] = uz;
        m[offset + 10] = -fz;
        m[offset + 11] = 0.0f;

        m[offset + 12] = 0.0f;
        m[offset + 13] = 0.0f;
        m[offset + 14] = 0.0f;
        m[offset + 15] = 1.0f;

        // Post-multiplying by a translation of -eye moves the eye to the origin before the
        // rotation applies.
        Matrix.translateM(m, offset, -eyeX, -eyeY, -eyeZ);
    }

    /**
     * Hit-tests a touch by casting one ray through it into each marker's space, the same way
     * findVisibleMarkers uses screen corners. The first marker on the page whose bounds contain
     * the hit point, lying ahead of the viewer, becomes selectedIndex, and its selection is posted
     * to the UI thread. Returns whether a marker was hit.
     */
    private boolean layoutInfoWindows(float x, float y) {
        int portrait = ((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0;
        int shortSide;
        if (portrait != 0) {
            shortSide = this.screenMax;
        } else {
            shortSide = this.screenMin;
        }

        // project touch point to a plane at Z=-0.01
        float rx = x;
        // Flips y to GL's upward axis before normalizing; with shortSide 1080 and halfHeight 540,
        // a touch at y = 270 gives ry 810, then 0.5, then half of nearHalfHeight.
        float ry = shortSide - y;
        rx = (rx - this.halfWidth) / this.halfWidth;
        ry = (ry - this.halfHeight) / this.halfHeight;
        rx *= this.nearHalfWidth;
        ry *= this.nearHalfHeight;
        float ltX = rx;
        float ltY = ry;

        float[] calcPos = new float[] { 0F, 0F, 0F, 1F };
        float[] leftTopE = new float[] { ltX, ltY, -0.01F, 0F };

        float[] adjustMatrix = new float[16];
        Matrix.setIdentityM(adjustMatrix, 0);
        // Must match the marker rotation in onDrawFrame, or touches would test different positions
        // from those drawn.
        Matrix.setRotateM(adjustMatrix, 0, orientationAngles[0], 1, 0, 0);

        // compute unprojection matrix
        float[] modelMatrix = new float[16];
        float[] t1 = new float[16];
        Matrix.multiplyMM(t1, 0, this.cameraMatrix, 0, this.viewMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, t1, 0, adjustMatrix, 0);

        JSONArray dataJson = dataSource.getItems();
        int count = dataJson.length();
        int maxPages = dataSource.getPageSize();
        if (this.hasExtraPoint) {
            try {
                dataJson = new JSONArray(dataJson.toString()).put(count, ((SingleResult) dataSource).getRaw());
                count = dataJson.length();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (maxPages == 0) {
            maxPages = dataJson.length();
        }

        int start = (this.currentPage - 1) * maxPages;
        int end = Math.min(maxPages + start, count);

        float[] result = new float[9 * 4];
        // Cleared before the scan so a miss leaves -1 and the method returns false.
        this.selectedIndex = -1;
        for (int i = start; i < end; ++i) {
            JSONObject point = dataJson.optJSONObject(i);
            int pointIndex = point.optInt("_rid");

            Marker marker = this.markers[pointIndex];
            if (marker == null) {
                continue;
            }

            float[] mvMatrix = marker.getModelMatrix();
            if (mvMatrix == null) {
                continue;
            }

            Matrix.multiplyMM(result, 0, modelMatrix, 0, mvMatrix, 0);
            Matrix.invertM(result, 16, result, 0);
            Matrix.multiplyMV(result, 32, result, 16, leftTopE, 0);

            float tx = 0;
            float ty = 0;
            RectF bounds = marker.getBounds();

            // translateZ is negative, so a negative z gives a positive scale and a hit ahead along
            // the ray; a positive z would mirror the point behind the viewer.
            float originZ = result[32 + 2];
            float lx = marker.translateZ / result[32 + 2];
            tx = lx * result[32 + 0];
            ty = lx * result[32 + 1];
            if (bounds.contains(tx, ty)) {
                float relativeAngle = (heading + 360F + marker.rotation) % 360F;
                if (relativeAngle > 180) {
                    relativeAngle = (heading - 360F + marker.rotation) % 360F;
                }
                if (originZ < 0 && relativeAngle < 180 && selectedIndex == -1) {
                    this.selectedIndex = i;
                    // Selection is handed to the UI thread because touch handling and GL work run
                    // apart from it.
                    this.graphicView.post(new DelayedIndexSelectRunnable(this, this.selectedIndex));
                    break;
                }
            }
        }

        return this.selectedIndex != -1;
    }

    /**
     * Re-arms rendering before the GL view resumes.
     */
    void prepareResume() {
        // Lets the next rotation callback request a render after resuming.
        this.frameReady = true;
    }

    /**
     * Asks for a new frame after the results were refreshed for a new location.
     */
    void requestRefresh() {
        this.graphicView.requestRender();
    }

    // lets the touch listener run the hit test
    static boolean selectMarkerAt(ArGlRenderer renderer, float x, float y) {
        // Static entry point that gives the touch listener access to the private hit test.
        return renderer.layoutInfoWindows(x, y);
    }

    /**
     * Runs inside onDrawFrame after the markers are drawn, so the capture includes them; the
     * callback is cleared after one use, so each request yields one bitmap.
     */
    private synchronized void takeScreenshot(GL10 gl) {
        if (this.screenshotCallback != null) {
            // capture screenshot
            Bitmap bitmap = readPixelsToBitmap(gl);

            // process screenshot
            this.screenshotCallback.onBitmapReady(bitmap);
            this.screenshotCallback = null;
        }
    }

    /**
     * glReadPixels returns rows bottom-up, so each row y is copied to row height - y - 1; with
     * height 1920, row 0 becomes row 1919.
     */
    private Bitmap readPixelsToBitmap(GL10 gl) {
        final int screenWidth = this.surfaceWidth;
        final int screenHeight = this.surfaceHeight;

        IntBuffer inBuffer = IntBuffer.allocate(screenWidth * screenHeight);
        IntBuffer outBuffer = IntBuffer.allocate(screenWidth * screenHeight);

        gl.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, inBuffer);
        for (int y = 0; y < screenHeight; ++y) {
            for (int x = 0; x < screenWidth; ++x) {
                // Absolute puts leave the buffer position at 0, so copyPixelsFromBuffer reads from
                // the first pixel.
                outBuffer.put((screenHeight - y - 1) * screenWidth + x, inBuffer.get(y * screenWidth + x));
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(outBuffer);

        return bitmap;
    }

    @Override
    public void start() {
        if (this.graphicView != null) {
            // Resume work is posted so it runs on the UI thread after the view is attached.
            this.graphicView.post(new ResumeTask(this));
        }
    }

    /**
     * Creates the GL view, inserts it directly above the reality view with full size, and arms
     * frameReady so the first rotation callback requests a render.
     */
    @Override
    public void attach(SPRealityView view, int type) {
        super.attach(view, type);
        this.graphicView = new SPGraphicView(this.context, this);
        this.graphicView.setOnTouchListener(this.touchListener);
        ViewGroup parent = (ViewGroup) this.realityView.getParent();
        parent.addView(this.graphicView, parent.indexOfChild(this.realityView) + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.loadingView = new LoadingViewHolder(this.context, (ViewGroup) getDisplayView(), AppUtils.getResourceId(this.context, "layout", "ar_loading"));
        this.frameReady = true;
    }

    /**
     * Resizes the per-item arrays to the new item count. With a sheet, the cache is told to clear
     * the "texture_" entries now; otherwise texturesDirty defers a full flush to the GL thread.
     */
    @Override
    protected void setDataSourceOptions(ResultBase resultBase, boolean hasSheet) {
        super.setDataSourceOptions(resultBase, hasSheet);

        int markerCount = getDataSource().getItems().length();
        this.markers = new Marker[markerCount];
        this.frames = new RectF[markerCount];
        this.anchorPoints = new PointF[markerCount];
        this.intersectRects = new RectF[markerCount];

        if (hasSheet) {
            this.textureCache.clearPrefix("texture_");
        } else {
            this.texturesDirty = true;
        }
    }

    @Override
    public void setScreenshotCallback(BitmapCallback callback) {
        // Taken by takeScreenshot on the next drawn frame.
        this.screenshotCallback = callback;
    }

    @Override
    public void setPortraitMode(boolean portraitMode) {
        super.setPortraitMode(portraitMode);

        int screenOrientation = ((Activity) this.context).getRequestedOrientation();
        // Passes 0 as the rotation value for the current requested orientation.
        applyRotation(0, screenOrientation);
    }

    @Override
    public void setScreenOrientation(boolean force, boolean apply) {
        super.setScreenOrientation(force, apply);

        int targetOrientation = ((Activity) this.context).getRequestedOrientation();
        // Passes 1 as the rotation value for the current requested orientation.
        applyRotation(1, targetOrientation);
    }

    protected void onSensorUpdate(float[] values) {
        super.applyOrientation(values);
    }

    /**
     * Receives each rotation matrix from the sensor. The matrix is stored even while a frame is
     * pending, so the next frame draws the newest pose, but only one render request is in flight
     * at a time.
     */
    @Override
    public void onRotationMatrixChanged(float[] rotation, int orientation) {
        this.viewMatrix = rotation;

        if (!this.frameReady) {
            return;
        }
        // Cleared here and set again at the end of onDrawFrame, or immediately when no render is
        // requested.
        this.frameReady = false;

        if (this.lastOrientation != orientation) {
            this.lastOrientation = orientation;

            // Every display rotation sets the marker X rotation to 90 with the other two entries
            // at 0.
            switch (orientation) {
                case Surface.ROTATION_0:
                    this.orientationAngles[0] = 90;
                    this.orientationAngles[1] = 0;
                    this.orientationAngles[2] = 0;
                    break;

                case Surface.ROTATION_90:
                    this.orientationAngles[0] = 90;
                    this.orientationAngles[1] = 0;
                    this.orientationAngles[2] = 0;
                    break;

                case Surface.ROTATION_180:
                    this.orientationAngles[0] = 90;
                    this.orientationAngles[1] = 0;
                    this.orientationAngles[2] = 0;
                    break;

                case Surface.ROTATION_270:
                    this.orientationAngles[0] = 90;
                    this.orientationAngles[1] = 0;
                    this.orientationAngles[2] = 0;
                    break;

                default:
                    break;
            }
        }

        View displayView = getDisplayView();
        // When the display view is invisible and untagged, nothing is rendered; frameReady is
        // re-armed so later callbacks are not blocked, and busy is cleared through the inherited
        // method.
        if (displayView.getVisibility() == View.INVISIBLE && displayView.getTag() == null) {
            this.frameReady = true;

            super.clearBusy();
        } else {
            this.graphicView.requestRender();
        }
    }

    @Override
    public void stop() {
        if (this.graphicView != null) {
            this.graphicView.onPause();
        }
    }

    /**
     * Picks a display rotation from gravity. Each axis is divided by standard gravity, and pitch
     * and roll are the arcsines of the x and y components of the normalized vector. A component
     * over 0.4 rad (about 23 degrees) selects a rotation from a table keyed on the requested
     * orientation and lastOrientation. Only ROTATION_0 and ROTATION_270 in portrait, and
     * ROTATION_0 and ROTATION_90 in landscape, have entries; any other value leaves no choice.
     */
    @Override
    public void onGravityChanged(float[] values) {
        float accelX = values[0];
        float accelY = values[1];
        float accelZ = values[2];

        double gx = -accelX / 9.80665F;
        double gy = -accelY / 9.80665F;
        double gz = accelZ / 9.80665F;

        double norm = Math.sqrt(gx * gx + gy * gy + gz * gz);

        // With gx / norm = 0.5, pitch is asin(0.5), about 0.52 rad, which passes the 0.4
        // threshold.
        double pitch = Math.asin(gx / norm);
        double roll = Math.asin(gy / norm);
        Math.asin(gz / norm);

        int portrait = ((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0;
        int value = -1;
        if (portrait != 0) {
            switch (lastOrientation) {
                case Surface.ROTATION_0:
                    if (pitch > 0.4f) {
                        value = Surface.ROTATION_270;
                    } else if (pitch < -0.4f) {
                        value = Surface.ROTATION_90;
                    } else if (roll > 0.4f) {
                        value = Surface.ROTATION_180;
                    } else if (roll < -0.4f) {
                        value = Surface.ROTATION_0;
                    }
                    break;

                case Surface.ROTATION_270:
                    if (pitch > 0.4f) {
                        value = Surface.ROTATION_0;
                    } else if (pitch < -0.4f) {
                        value = Surface.ROTATION_180;
                    } else if (roll > 0.4f) {
                        value = Surface.ROTATION_270;
                    } else if (roll < -0.4f) {
                        value = Surface.ROTATION_90;
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (lastOrientation) {
                case Surface.ROTATION_0:
                    if (pitch > 0.4f) {
                        value = Surface.ROTATION_0;
                    } else if (pitch < -0.4f) {
                        value = Surface.ROTATION_180;
                    } else if (roll > 0.4f) {
                        value = Surface.ROTATION_270;
                    } else if (roll < -0.4f) {
                        value = Surface.ROTATION_90;
                    }
                    break;

                case Surface.ROTATION_90:
                    if (pitch > 0.4f) {
                        value = Surface.ROTATION_270;
                    } else if (pitch < -0.4f) {
                        value = Surface.ROTATION_90;
                    } else if (roll > 0.4f) {
                        value = Surface.ROTATION_180;
                    } else if (roll < -0.4f) {
                        value = Surface.ROTATION_0;
                    }
                    break;

                default:
                    break;
            }
        }

        // Acts only when a rotation was chosen and it differs from the current one, so holding a
        // tilt does not reapply it.
        if (value != -1
                && currentOrientation != value) {

            if (this.autoDisplayRotation) {
                int screenOrientation = ((Activity) this.context).getRequestedOrientation();
                applyRotation(value, screenOrientation);

                orientationSensor.setDisplayRotation(value);

                float minFov;
                float maxFov;
                if (this.fovHorizontal < this.fovVertical) {
                    minFov = this.fovHorizontal;
                    maxFov = this.fovVertical;
                } else {
                    minFov = this.fovVertical;
                    maxFov = this.fovHorizontal;
                }

                // Odd values (ROTATION_90, ROTATION_270) get the wider field of view; with fields
                // of 45 and 72.7 degrees, ROTATION_90 sets a fan of 73.
                radarView.setFanAngle(Math.round(value % 2 != 0 ? maxFov : minFov));
            }

            // Recorded even when auto rotation is off, so getRotation and the callback still
            // report the tilt.
            this.currentOrientation = value;

            if (this.rotationCallback instanceof PoiCallback) {
                ((PoiCallback) this.rotationCallback).onResult(this.currentOrientation);
            }
        }
    }

    @Override
    protected boolean shouldReorder(boolean compareByValue) {
        if (this.graphicView != null) {
            // Posts a renderer refresh before delegating, so a reorder is followed by a redraw.
            this.graphicView.post(new RendererRefreshRunnable(this));
        }

        return super.shouldReorder(compareByValue);
    }

    public SPGraphicView ensureCameraSurface() {
        return this.graphicView;
    }

    @Override
    protected void onSearchDone(boolean refreshing) {
        super.onSearchDone(refreshing);

        if (!refreshing) {
            this.textureCache.clearPrefix("texture_");
        }
    }

    @Override
    public int getRotation() {
        // -1 until onGravityChanged picks a rotation, and again after each surface change.
        return this.currentOrientation;
    }

    @Override
    public void startOrientation() {
        super.startOrientation();

        // enable rotation sensor update
        if (this.orientationSensor != null) {
            // Both ids are kept so stopOrientation can remove exactly these listeners.
            this.rotationListenerId = this.orientationSensor.addUpdateListener((RotationMatrixListener) this);
            this.poseListenerId = this.orientationSensor.addOrientationListener((OrientationCallback) this);
        }
    }

    @Override
    public void stopOrientation() {
        // disable rotation sensor update
        if (this.orientationSensor != null) {
            // Listeners are removed before the inherited stop.
            this.orientationSensor.removeUpdateListener(this.rotationListenerId);
            this.orientationSensor.removeOrientationListener(this.poseListenerId);
        }

        super.stopOrientation();
    }

    /**
     * Calls to clearBusy on this renderer do nothing; within this class, busy is cleared only
     * through super.clearBusy in loadExtraAngle and onRotationMatrixChanged.
     */
    @Override
    protected void clearBusy() {
    }

    @Override
    protected void refreshPage() {
        // The loading view is shown before the inherited refresh reloads the page.
        this.loadingView.show();

        super.refreshPage();

        // only request draw if we are visible
        if (this.graphicView != null && getDisplayView().getVisibility() != View.INVISIBLE) {
            this.graphicView.requestRender();
        }
    }

    @Override
    public GLSurfaceView getGlSurface() {
        return ensureCameraSurface();
    }

    /**
     * Draws one frame on the GL thread. Before ready is set, it only re-arms frameReady so sensor
     * callbacks keep requesting frames. Otherwise it steps the opening camera animation, applies
     * the camera and view matrices, draws the ground plane, rotates for the markers, rebuilds
     * textures if flagged, draws the markers, takes any pending screenshot, recomputes the visible
     * markers, and re-arms frameReady.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (!this.ready) {
            this.frameReady = true;

            return;
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // load the model view matrix by first clearing it
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // compute camera matrix
        if (this.initAnimation > 0) {
            // Moves the eye 2 units per frame; from 100 it reaches 0 after 50 frames, and the
            // camera matrix is rebuilt only during this.
            this.initAnimation -= 2;
            this.initAnimation = Math.max(this.initAnimation, 0);

            updateCameraMatrix();
        }

        // The camera matrix is the outermost factor, matching the products built by the hit tests.
        gl.glMultMatrixf(this.cameraMatrix, 0);

        if (this.viewMatrix != null) {
            gl.glMultMatrixf(this.viewMatrix, 0);

            gl.glColor4f(1, 1, 1, 1);
            gl.glPushMatrix();

            gl.glDepthMask(false); // do not write anything to the depth buffer here

            // Clockwise front faces with back culling hide the ground plane when it is seen from
            // behind.
            gl.glFrontFace(GL10.GL_CW);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glCullFace(GL10.GL_BACK);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            this.groundPlane.draw(gl);
            gl.glDisable(GL10.GL_BLEND);

            gl.glDisable(GL10.GL_CULL_FACE);

            // Popping restores the camera × view matrix, so the ground plane's own transforms do
            // not reach the markers.
            gl.glPopMatrix();

            // This rotation comes after the ground plane is popped, so only the markers get it.
            // findVisibleMarkers and layoutInfoWindows rebuild the same camera * view * rotX
            // product for hit tests, so all three must stay in step.
            gl.glRotatef(this.orientationAngles[0], 1, 0, 0);
        } else {
            // Without a sensor rotation, the camera matrix is dropped and markers are drawn
            // relative to the identity.
            gl.glLoadIdentity();
        }

        // reload the title textures again
        if (this.texturesDirty) {
            // The cache is flushed here, on the GL thread; loadFrameDrawable then empties it and
            // resets the tag, so drawMarkers rebuilds every texture this frame.
            this.textureCache.flush(gl);
            loadFrameDrawable();

            this.texturesDirty = false;
        }

        // setup some states
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDepthMask(true); // enable depth write
        gl.glColor4f(1, 1, 1, 1);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // premultiplied alpha capable

        // Drawn with depth test and writes on, and with alpha test dropping fully transparent
        // texels, so the empty parts of a window do not hide the markers behind it.
        drawMarkers(gl);

        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_ALPHA_TEST);

        // take screenshot
        takeScreenshot(gl);

        // Visibility is recomputed only when changes are to be reported and a view matrix exists,
        // since the unprojection needs it.
        if (this.notifyChanges && this.viewMatrix != null) {
            findVisibleMarkers();
        }

        gl.glDisable(GL10.GL_DEPTH_TEST);

        this.frameReady = true;
        // Touches are hit-tested only after a frame has been drawn with a sensor rotation.
        this.touchEnabled = this.viewMatrix != null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Clearing it makes the next gravity reading apply a rotation, even one equal to the last.
        this.currentOrientation = -1;

        int screenOrientation = ((Activity) this.context).getRequestedOrientation();
        boolean portraitMode = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Set the OpenGL viewport to fill the entire surface
        gl.glViewport(0, 0, width, height);

        this.surfaceWidth = width;
        this.surfaceHeight = height;

        this.halfWidth = width / 2F;
        this.halfHeight = height / 2F;

        float aspect = (float) width / height;
        this.aspectRatio = aspect;

        // half extents of the near plane; the short screen side keeps a 45 degree field of view
        float right2, bottom2;
        // The short side keeps a 45 degree field. For a 1080×1920 portrait surface: aspect 0.5625,
        // nearHalfWidth 0.01 × tan(22.5°) = 0.0041421, nearHalfHeight 0.0073638, and fovVertical 2
        // × atan(0.73638), about 72.7 degrees.
        if (portraitMode) {
            this.fovHorizontal = 45F;
            right2 = 0.01F * (float) Math.tan(Math.toRadians(45.0) / 2.0);
            bottom2 = right2 / aspect;
            this.fovVertical = 2F * (float) Math.toDegrees(Math.atan(bottom2 / (double) 0.01F));
        } else {
            this.fovVertical = 45F;
            bottom2 = 0.01F * (float) Math.tan(Math.toRadians(45.0) / 2.0);
            right2 = bottom2 * aspect;
            this.fovHorizontal = 2F * (float) Math.toDegrees(Math.atan(right2 / (double) 0.01F));
        }

        this.nearHalfWidth = right2;
        this.nearHalfHeight = bottom2;
        // yOffsetUnits works out to yOffset × pixelsPerUnit, which equals -halfHeight / 4; for
        // 1080×1920, pixelsPerUnit is 540 / 0.0041421 ≈ 130369, unitScale ≈ 0.019177 and
        // yOffsetUnits = -240.
        this.yOffset = -bottom2 / 4F;
        this.yOffsetScaled = this.yOffset * 2500F;
        this.pixelsPerUnit = this.halfWidth / right2;
        this.unitScale = 2500F / this.pixelsPerUnit;
        this.yOffsetUnits = this.yOffsetScaled / this.unitScale;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // gluPerspective with fovVertical and the same aspect gives the same frustum as these
        // extents, so the GL projection and the stored matrix agree.
        Matrix.frustumM(this.projectionMatrix, 0, -right2, right2, -bottom2, bottom2, 0.01f, 1000f);
        GLU.gluPerspective(gl, this.fovVertical, aspect, 0.01f, 1000.0f);

        // ground grid drawn below the markers
        float groundSize = 2000.0001F;
        int groundDivisions = 50;
        // Cell width is tied to unitScale, so grid spacing follows the surface width.
        float groundCellWidth = this.unitScale * 1.0666667F;
        this.groundPlane = new GroundPlane(groundSize, groundSize, groundDivisions, groundCellWidth);

        this.groundPlane.offsetY = -26.666668F;
        this.groundPlane.setColor(1F, 1F, 1F, 0.15F);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // turn dithering off
        gl.glDisable(GL10.GL_DITHER);

        // transparent background
        gl.glClearColor(0F, 0F, 0F, 0F);

        // enable smooth shading of color
        gl.glShadeModel(GL10.GL_SMOOTH);

        // set depth buffer
        gl.glClearDepthf(1.0F);

        // enable nice perspective rendering
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // onSurfaceCreated runs on each new GL context, so cached texture ids are dropped and
        // rebuilt on the next draw.
        loadFrameDrawable();

        // reset the current camera position
        this.cameraX = 0;
        this.cameraY = 0;

        // The opening animation starts the eye 100 units back unless the config sets
        // "disable_init_animation".
        this.initAnimation = !this.config.optBoolean("disable_init_animation") ? 100F : 0F;

        // Built once here because onDrawFrame rebuilds it only while initAnimation is above 0;
        // with the animation disabled, this is the only call.
        updateCameraMatrix();
    }
}
