package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the start tests: the splash's fade-in played to its end, waiting on background work. */
final class StartSupport {

	private StartSupport() {
	}

	/** Plays the splash's fade-in from its first frame past its end, as drawing frames would. */
	static void endFadeIn(SPSplashPane splash) {
		Animation fade = splash.fadeAnimation;
		long now = AnimationUtils.currentAnimationTimeMillis();
		fade.getTransformation(now, new Transformation());
		fade.getTransformation(now + fade.getDuration() + 1, new Transformation());
	}

	/** The app's string of that name. */
	static String text(String name) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getString(AppUtils.getResourceId(app, "string", name));
	}

	/** Runs the main looper until done holds (background threads post to it), at most 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}
}
