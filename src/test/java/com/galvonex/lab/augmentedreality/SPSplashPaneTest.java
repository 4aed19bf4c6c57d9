/*
 * Checks where SPSplashPane leads once its fade-in has ended. On a normal start it goes to
 * SPMainPane. When database.db cannot be opened, it shows a toast with splash_init_db_fail and
 * dialog id 2, and it starts nothing.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SPSplashPaneTest extends BehindTheCheck {

	@Test
	public void splashHandsOnToTheMainScreen() throws Exception {
		SPSplashPane splash = Robolectric.buildActivity(SPSplashPane.class).setup().get();
		// endFadeIn ends the fade-in, after which the splash goes on to its hand-off.
		StartSupport.endFadeIn(splash);
		ShadowActivity shadow = shadowOf(splash);
		StartSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);

		assertEquals(com.welbedor.finger.search.house.SPMainPane.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDatabaseThatCannotOpenIsShownAndNothingStarts() throws Exception {
		// mkdirs puts a directory where the database file belongs, so opening the database fails.
		RuntimeEnvironment.getApplication().getDatabasePath("database.db").mkdirs();
		SPSplashPane splash = Robolectric.buildActivity(SPSplashPane.class).setup().get();
		StartSupport.endFadeIn(splash);
		// The wait ends once dialog id 2 exists, and only then are the toast and the lack of a
		// started activity checked.
		StartSupport.waitFor(() -> shadowOf(splash).getDialogById(2) != null);
		assertEquals(StartSupport.text("splash_init_db_fail"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}
}
