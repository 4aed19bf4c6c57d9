/*
 * Checks the app's first-run install of its bundled settings and the reinstall that a changed app
 * version triggers. The first test drives the splash until it starts its next activity, then
 * checks the unpacked files, the default preference and the menu tree that ServiceConfig parses in
 * ensureLoaded and returns from getSettings. The second calls updateServiceFiles twice and, in
 * between, changes the user's preference, the saved version and the update time and overwrites the
 * XML. This shows that the second run unpacks again but keeps the user's value. Both tests use the
 * application and the ServiceConfig singleton fetched before each test.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.InputField;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** First start: the bundled settings unpacked, preferences set, the settings tree parsed. */
public class SettingsInstallTest extends BehindTheCheck {

	private SPApp app;
	private ServiceConfig config;

	@Before
	public void start() {
		app = (SPApp) RuntimeEnvironment.getApplication();
		config = ServiceConfig.getInstance();
	}

	@Test
	public void firstStartInstallsTheSettingsAndParsesTheirTree() throws Exception {
		// The splash starts its work only after the fade-in ends, so the test plays the animation
		// out and then waits until an activity start is pending.
		SPSplashPane splash = Robolectric.buildActivity(SPSplashPane.class).setup().get();
		StartSupport.endFadeIn(splash);
		StartSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		assertTrue(new File(AppUtils.filesDirPath, "QuerySetting.xml").exists());
		assertTrue(new File(AppUtils.filesDirPath, "0001.png").exists());
		// Only the unpacked contents remain in the files directory; the archive itself is not left
		// behind.
		assertFalse(new File(AppUtils.filesDirPath, "QuerySetting.zip").exists());
		assertEquals(30, Preferences.getInt(app, "pref_search_amount"));
		config.ensureLoaded();
		MenuNode root = config.getSettings();
		assertEquals("[Food, Shops, Quick, Favourites]", root.getChildList().toString());
		// The keys used here add four digits per level (0001, 00010005, 000100060001), and
		// findDescendant takes the full key from the root.
		MenuNode food = (MenuNode) root.getChildByKey("0001");
		assertEquals(7, food.getChildList().size());
		assertEquals("Bakeries", root.findDescendant("000100060001").toString());
		MenuNode form = (MenuNode) food.getChildByKey("00010005");
		assertEquals("search", form.getNodeType());
		assertTrue(form.getChildByKey("keyword") instanceof InputField);
		// a toolbar keeps its items in its first child
		IndexedNode toolbar = (IndexedNode) ((MenuNode) root.findDescendant("00030001")).getChildAt(0);
		assertEquals("[Nearby now, Parks]", toolbar.getItems().toString());
		assertEquals(3, ((MenuNode) root.getChildByKey("1000")).getChildList().size());
	}

	@Test
	public void aNewAppVersionUnpacksAgainAndKeepsTheUsersSettings() throws Exception {
		assertTrue(config.updateServiceFiles());
		Preferences.setInt(app, "pref_search_amount", 10);
		// An older saved version and update time make the next updateServiceFiles call see a new
		// app version, and the empty root element lets the reparsed tree show whether the file was
		// restored.
		Preferences.setString(app, "saved_appver", "0.9");
		Preferences.setString(app, "pref_service_updatetime", "20230101000000");
		FileUtils.writeBytes("<QuerySetting/>".getBytes(), AppUtils.filesDirPath + "/QuerySetting.xml");

		assertTrue(config.updateServiceFiles());
		// The user's own search amount survives the reinstall, while the update time is taken from
		// the bundled file.
		assertEquals(10, Preferences.getInt(app, "pref_search_amount"));
		assertEquals("20240101000000", Preferences.getString(app, "pref_service_updatetime"));
		assertEquals(AppUtils.versionName, Preferences.getString(app, "saved_appver"));
		// Dropping the cached tree makes ensureLoaded parse the file on disk again; otherwise the
		// tree loaded earlier would hide whether the XML was replaced.
		config.clearSettings();
		config.ensureLoaded();
		assertEquals("Food", config.getSettings().getChildByKey("0001").toString());
	}
}
