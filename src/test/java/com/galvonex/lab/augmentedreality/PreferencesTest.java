/*
 * Checks the tabs of SPPreferencePane and the language list of SPConfigLocalePane. tabs builds a
 * new preference screen on each call, so a config change made between calls shows up. It lists the
 * labels of the tags present, in a fixed order. spec reads a tab through the ShadowTabHost that
 * tabs stored, so it works only after tabs has run. The language test picks the third row, checks
 * the saved pref and the restart notice, then runs the application's onCreate again to show that
 * the default Locale and the strings follow the choice.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/** The preferences screen (page 7): its tabs as the config gives them, and the language tab. */
public class PreferencesTest extends BehindTheCheck {

	/**
	 * The running application is cast to SPApp so that its onCreate can be run again.
	 */
	private final SPApp app = (SPApp) RuntimeEnvironment.getApplication();
	private ShadowTabHost host;

	/** The labels of the tabs the screen holds, in the order of their tags. */
	private String tabs() {
		SPPreferencePane pane = Robolectric.buildActivity(SPPreferencePane.class).setup().get();
		host = shadowOf(pane.getTabHost());
		StringBuilder shown = new StringBuilder();
		// Tags that are absent are skipped. With every tag but c2dm present, the result is
		// Search,Favourites,Social,Update,Language.
		for (String tag : new String[] { "search", "favorite", "social", "c2dm", "update", "locale" })
			if (host.getSpecByTag(tag) != null)
				shown.append(shown.length() == 0 ? "" : ",").append(spec(tag).getIndicatorLabel());
		return shown.toString();
	}

	private ShadowTabSpec spec(String tag) {
		return (ShadowTabSpec) Shadow.extract(host.getSpecByTag(tag));
	}

	@Test
	public void tabsFollowTheConfig() throws Exception {
		assertEquals("Search,Favourites,Social,Update,Language", tabs());
		assertEquals(SPConfigUpdatePane.class.getName(), spec("update").getContentAsIntent().getComponent().getClassName());
		// Both flags go into the shared config; the next tabs() call then lacks the Social and
		// Language tabs.
		AppUtils.getInstance().getConfig().put("app_dedicated_to_offline", true).put("config_locale_setting_enabled", false);
		assertEquals("Search,Favourites,Update", tabs());
	}

	@Test
	public void languageTabChangesTheLanguageOfTheNextStart() throws Exception {
		SPConfigLocalePane pane = Robolectric.buildActivity(SPConfigLocalePane.class).setup().get();
		ListView list = pane.localeList;
		// populateItems lays out the list's rows, so getChildAt can return them.
		shadowOf(list).populateItems();
		View chinese = list.getChildAt(2);
		list.performItemClick(chinese, 2, 2);
		// Row 2 stores its own label as pref_locale_id, and a notice with need_restart is shown
		// instead of a change taking effect at once.
		assertEquals("中文（台灣）", Preferences.getString(app, "pref_locale_id"));
		assertEquals(StartSupport.text("need_restart"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// onCreate is run again to act as the next start, and it applies pref_locale_id to the
		// default Locale and the strings.
		app.onCreate();
		assertEquals(new Locale("zh", "TW"), Locale.getDefault());
		assertEquals("搜尋", StartSupport.text("pref_tabspec_search"));
	}
}
