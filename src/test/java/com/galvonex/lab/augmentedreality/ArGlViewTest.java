/*
 * Robolectric tests of the camera tab's 3D view under the ADVANCED licence type. One shadow sets
 * that type during AppUtils.init, and another records GLSurfaceView pause and resume. Each test
 * opens the camera tab through ArViewTest and draws through a dynamic GL10 proxy that answers
 * every call with zero or null, so the renderer's work shows only as texture ids and glDrawArrays
 * modes.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.MainScreenTest.idle;
import static com.galvonex.lab.augmentedreality.MainScreenTest.next;
import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvonex.lab.ar.graphic.gl.Marker;
import com.galvonex.lab.ar.search.PoiSearch;
import com.welbedor.finger.search.house.BehindTheCheck;
import com.welbedor.finger.search.house.PassedCheck;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera tab as an ADVANCED licence shows it: the 3D view ArGlRenderer, drawn through a plain
 * GL10 proxy (Robolectric draws no GL).
 */
@Config(shadows = { ArGlViewTest.AdvancedLicence.class, ArGlViewTest.PausingGlView.class })
public class ArGlViewTest extends BehindTheCheck {

	/** The licence check passed with the ADVANCED type, from the app's start on. */
	@Implements(AppUtils.class)
	public static class AdvancedLicence extends PassedCheck {
		@Implementation
		protected static void init(Context context) throws Exception {
			// The type is ADVANCED only while the passed check's init runs and goes back to BASIC
			// after it, so only what init reads or stores sees ADVANCED.
			authType = AuthType.ADVANCED_TYPE;
			PassedCheck.init(context);
			authType = AuthType.BASIC_TYPE;
		}
	}

	/** Robolectric's GL view, remembering whether it is paused. */
	@Implements(GLSurfaceView.class)
	public static class PausingGlView extends ShadowGLSurfaceView {
		/**
		 * Set by onPause and cleared by onResume.
		 */
		boolean paused;

		@Implementation
		protected void onPause() {
			paused = true;
		}

		@Implementation
		protected void onResume() {
			paused = false;
		}
	}

	SPSearchPane pane;
	ArGlRenderer view3d;

	@Before
	public void open() throws Exception {
		pane = ArViewTest.openCameraTab();
		// Under this licence the camera tab's search service must be the 3D renderer; otherwise
		// the cast fails.
		view3d = (ArGlRenderer) pane.searchService;
	}

	@After
	public void close() {
		AppUtils.clearProxy();
	}

	@Test
	public void backOnTheCameraTabTheGlViewResumes() {
		PausingGlView gl = Shadow.extract(view3d.graphicView);
		// Switching to the list tab pauses the GL view; switching back resumes it and reopens the
		// camera.
		pane.listToggle.performClick();
		idle();
		assertTrue(gl.paused);
		pane.cameraToggle.performClick();
		idle();
		assertFalse(gl.paused);
		assertTrue(view3d.cameraView.getCamera() != null);
	}

	@Test
	public void markersStandAtTheBearingsOfTheResultsAndATouchOpensTheOneAhead() throws Exception {
		final int[] textures = { 0 };
		final List<Integer> drawn = new ArrayList<Integer>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			// Each glGenTextures call writes the next id, counting from 1, at the given offset, so
			// textures get distinct nonzero names.
			if (m.getName().equals("glGenTextures")) ((int[]) a[1])[(Integer) a[2]] = ++textures[0];
			if (m.getName().equals("glDrawArrays")) drawn.add((Integer) a[0]);
			return m.getReturnType() == int.class ? (Object) 0 : null;
		});
		view3d.onSurfaceCreated(gl, null);
		// Width is screenMax and height is screenMin, a landscape surface.
		view3d.onSurfaceChanged(gl, view3d.screenMax, view3d.screenMin); // the camera tab turns the screen
		ArViewTest.face(ArViewTest.NORTH);
		for (int i = 0; i < 50; i++)
			view3d.onDrawFrame(gl); // the intro pulls the camera in over 50 frames
		drawn.clear();
		view3d.onDrawFrame(gl);
		assertEquals(1 + 2 * 10, drawn.size()); // the ground grid, then sheet and text of the page's 10 markers
		assertEquals(GL10.GL_LINES, (int) drawn.get(0));
		Marker[] markers = ReflectionHelpers.getField(view3d, "markers");
		JSONArray places = view3d.getDataSource().getItems();
		float[][] at = new float[10][4];
		for (int i = 0; i < 10; i++) {
			// Each marker's model matrix times the origin gives its position. atan2(x, -z) turns
			// that into a bearing with north along -z, which is shifted into 0 to 360 and must
			// match the item's aa within half a degree. Example: x=1, z=-1 gives 45 degrees.
			Matrix.multiplyMV(at[i], 0, markers[places.getJSONObject(i).getInt("_rid")].getModelMatrix(), 0, new float[] { 0, 0, 0, 1 }, 0);
			assertEquals(places.getJSONObject(i).getDouble("aa"), (Math.toDegrees(Math.atan2(at[i][0], -at[i][2])) + 360) % 360, 0.5);
		}
		assertTrue(Math.hypot(at[0][0], at[0][2]) < Math.hypot(at[9][0], at[9][2])); // 11 m nearer than 6 km
		long now = SystemClock.uptimeMillis();
		// A touch 20 pixels below the centre should hit the marker ahead and highlight it. The
		// info screen starts later, so the test waits for it.
		view3d.graphicView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view3d.screenMax / 2f, view3d.screenMin / 2f + 20, 0));
		assertTrue(view3d.highlightSelected);
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		assertEquals(SPPOIBasicInfoPane.class.getName(), next(pane).getComponent().getClassName());
		assertEquals("Station Front Coffee", PoiSearch.getInstance().getItem(0).getString("u1"));
	}

	@Test
	public void aTemplateFileThatDoesNotParseDrawsNoMarkers() throws Exception {
		// A truncated JSON overwrites ar_ad.json before the tab opens, so the renderer starts with
		// a template that fails to parse.
		java.nio.file.Files.write(new java.io.File(AppUtils.filesDirPath, "ar_ad.json").toPath(), "{\"android\":".getBytes());
		ArGlRenderer plain = (ArGlRenderer) ArViewTest.openCameraTab().searchService;
		final List<Integer> drawn = new ArrayList<Integer>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glDrawArrays")) drawn.add((Integer) a[0]);
			return m.getReturnType() == int.class ? (Object) 0 : null;
		});
		plain.onSurfaceCreated(gl, null);
		plain.onSurfaceChanged(gl, plain.screenMax, plain.screenMin);
		ArViewTest.face(ArViewTest.NORTH);
		// 51 frames cover the 50-frame intro plus one full frame; the grid is drawn but no
		// triangle strip is.
		for (int i = 0; i < 51; i++)
			plain.onDrawFrame(gl);
		assertTrue(drawn.contains(GL10.GL_LINES));
		assertFalse(drawn.contains(GL10.GL_TRIANGLE_STRIP));
	}
}
