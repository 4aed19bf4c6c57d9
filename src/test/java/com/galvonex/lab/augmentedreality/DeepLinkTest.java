/*
 * Checks how view intents with the fingersearchhouse scheme pass through SPActionReceiverPane into
 * the main screen and the search results, and how SPApp.transformUrl fills and signs server URLs.
 * The receiver stores the link under pref_action_uri and finishes. The main screen is then built
 * from the receiver's started intent, and it opens the link's service and node. Tests that need
 * the network first point the app at StubServer through the proxy.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.util.CommonUtils;
import com.welbedor.finger.search.house.BehindTheCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Deep links into the main screen, and the placeholders filled in every server URL. */
public class DeepLinkTest extends BehindTheCheck {

	/**
	 * Cast to SPApp so transformUrl can be called; preferences, package manager and started
	 * activities are all read through this application.
	 */
	private final SPApp app = (SPApp) RuntimeEnvironment.getApplication();

	@Test
	public void aLinkOpensItsServiceAndNodeAndSearchesItsKeyword() throws Exception {
		AppUtils.setProxy("127.0.0.1", StubServer.start());
		ServiceConfig.getInstance().updateServiceFiles();
		// The user follows the same link twice: the second time its keyword must still search.
		for (int n = 0; n < 2; n++) {
			// The source extra replaces the link's host, so the URI stored below reads widget
			// where the intent said web.
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fingersearchhouse://web/node/00020001?keyword=night")).putExtra("source", "widget");
			// Resolving through the package manager checks that the manifest routes this scheme to
			// the receiver, not only that the receiver copes with the intent.
			ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
			assertEquals(SPActionReceiverPane.class.getName(), target.activityInfo.name);
			SPActionReceiverPane receiver = Robolectric.buildActivity(SPActionReceiverPane.class, link).setup().get();
			StartSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals("fingersearchhouse://widget/node/00020001?keyword=night", Preferences.getString(app, "pref_action_uri"));
			assertTrue(receiver.isFinishing());

			// getNextStartedActivity removes the intent it returns, so on the second pass the main
			// screen is built from that pass's own intent.
			SPMainPane main = Robolectric.buildActivity(SPMainPane.class, shadowOf(app).getNextStartedActivity()).setup().get();
			StartSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			assertEquals("Shops", main.serviceTitle.getText().toString());
			SPSearchPane results = Robolectric.buildActivity(SPSearchPane.class, shadowOf(main).getNextStartedActivity()).setup().get();
			MainScreenTest.idle();
			// StubServer answers node 00020001 with two results, the first being Shida Night
			// Snacks, and the node id stays saved as the chosen sub service.
			assertEquals(2, results.resultList.getCount());
			assertEquals("Shida Night Snacks", NearbySearch.getInstance().getItem(0).getString("u1"));
			assertEquals("00020001", Preferences.getString(app, "pref_sub_serv_id"));
		}
		AppUtils.clearProxy();
	}

	@Test
	public void aPushLinkWithoutExtrasOpensLikeAnyLink() throws Exception {
		Preferences.setBoolean(app, "pref_c2dm_switcher", true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fingersearchhouse://c2dm/node/00020001"));
		SPActionReceiverPane receiver = Robolectric.buildActivity(SPActionReceiverPane.class, link).setup().get();
		StartSupport.waitFor(() -> receiver.isFinishing());
		// With no source extra the host c2dm is stored unchanged.
		assertEquals("fingersearchhouse://c2dm/node/00020001", Preferences.getString(app, "pref_action_uri"));
	}

	@Test
	public void everyPlaceholderOfAServerUrlIsFilled() throws Exception {
		Preferences.setInt(app, "pref_locate_type", 0);
		// Positions are stored as integers in millionths of a degree: 25033000 becomes la=25.033
		// and 121565000 becomes lo=121.565 in the expected head.
		Preferences.setInt(app, "pref_locate_lat", 25033000);
		Preferences.setInt(app, "pref_locate_lng", 121565000);
		Preferences.setString(app, "pref_main_check_no", "food-key");
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();

		// Placeholders in both the $name and the {name} form are replaced.
		String url = app.transformUrl("http://h/s?la=$lat&lo={longt}&d=$device&sn={sn}&l=$lang&v=$appVersion&c={appCode}&n=$nonce&s=$digest");
		String head = "http://h/s?la=25.033&lo=121.565&d=android&sn=" + AppUtils.getInstance().getDeviceId(app)
				+ "&l=" + AppUtils.systemLocale + "&v=" + AppUtils.versionName + "&c=FSH1&n=";
		assertTrue(url, url.startsWith(head));
		String signed = url.substring(0, url.indexOf("&s=") + 3);
		// The nonce takes exactly 10 characters between n= and &s=, and &s= supplies the last 3
		// characters counted.
		assertEquals(head.length() + 10 + 3, signed.length());
		// The digest is HMAC-SHA1 over the URL up to and including s=, keyed with
		// pref_main_check_no, then URL-encoded and appended.
		assertEquals(signed + CommonUtils.urlEncode(CommonUtils.hmacSha1(signed, "food-key")), url);
	}

	@Test
	public void aLinkSaysSoAndClosesWhenTheDatabaseCannotOpen() throws Exception {
		// A directory where the database file belongs stops the database from opening, so the
		// receiver shows splash_init_db_fail and finishes.
		app.getDatabasePath("database.db").mkdirs();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fingersearchhouse://web/node/00020001"));
		SPActionReceiverPane receiver = Robolectric.buildActivity(SPActionReceiverPane.class, link).setup().get();
		StartSupport.waitFor(() -> receiver.isFinishing());
		assertEquals(StartSupport.text("splash_init_db_fail"), ShadowToast.getTextOfLatestToast());
	}
}
