/*
 * Runs the main screen on a settings file with one extra layer, NODES, inserted at each SubLayer
 * opening tag and reloaded through loadSettingsFile. clickNode taps a list row by its title.
 * pickService checks which services the share menu offers and taps one; the sign-in that this can
 * open is completed by SocialSignInTest.approveInWebView. Results are read from the app's profile
 * cache, QueryParams, dialogs and toasts. Setup points the servers at StubServer through
 * serveSocial, and teardown clears the stored link and the proxy again.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.social.TwitterProvider;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base screen's node navigation, share-service menu and sign-in dialogs, and its version gate,
 * on the main screen's sub list: the shipped nodes that search as the signed-in Plurk or Yahoo!
 * Digu member and that sign in to Facebook or Twitter, and one node added that needs a later
 * version. A link to a node the settings lack brings up the update notice.
 */
public class SocialNodeTest extends BehindTheCheck {

	/**
	 * The av attribute 9.9 is what the version gate checks; the refusal test relies on it being
	 * above the app's version, and the key 00010009 places the node under service 0001.
	 */
	static final String NODES = "<Layer id=\"00010009\" qryType=\"search\" av=\"9.9\"><Name>Coming next</Name>"
			+ "<QueryItem qryEvent=\"class\" qryField=\"tag\" value=\"food\" /></Layer>";

	ActivityController<com.welbedor.finger.search.house.SPMainPane> controller;
	SPMainPane pane;

	@Before
	public void open() throws Exception {
		SocialSignInTest.serveSocial();
		// No link left pending by an earlier test.
		DeepLinkRouter.getInstance().clearStored(RuntimeEnvironment.getApplication());
		ServiceConfig.getInstance().updateServiceFiles();
		File settings = new File(AppUtils.filesDirPath, "QuerySetting.xml");
		String xml = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
		// String.replace changes every occurrence, so each SubLayer in the file gets the new
		// layer, not only the first.
		Files.write(settings.toPath(), xml.replace("<SubLayer>", "<SubLayer>" + NODES).getBytes("UTF-8"));
		ServiceConfig.getInstance().loadSettingsFile();
		// Service 0001 becomes the main list, which is where the added node, keyed under 0001,
		// appears.
		Preferences.setString(RuntimeEnvironment.getApplication(), "pref_main_serv_id", "0001");
		controller = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class).setup();
		pane = controller.get();
		// Idling the main looper lets the list work posted during setup finish before any row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		DeepLinkRouter.getInstance().clearStored(RuntimeEnvironment.getApplication());
		AppUtils.clearProxy();
	}

	/**
	 * Clicks the first row whose text contains the title. getChildAt counts from the first visible
	 * row, so position 5 with row 2 at the top becomes child 3. Throws if no row matches.
	 */
	void clickNode(String title) {
		ListView list = pane.listView;
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).contains(title)) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** Picks an entry of the share-service menu that the node brings up. */
	void pickService(String offers, String name) {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Choose a service", String.valueOf(shadowOf(menu).getTitle()));
		ListView items = menu.getListView();
		StringBuilder offered = new StringBuilder();
		int pick = -1;
		for (int i = 0; i < items.getCount(); i++) {
			offered.append(items.getItemAtPosition(i)).append(';');
			if (String.valueOf(items.getItemAtPosition(i)).equals(name))
				pick = i;
		}
		// Every offered entry is followed by a semicolon, so two services read as
		// "Facebook;Twitter;".
		assertEquals(offers, offered.toString());
		// The window hands the tapped entry to the activity's onMenuItemSelected as a context-menu pick.
		items.performItemClick(items.getChildAt(pick), pick, items.getItemIdAtPosition(pick));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSignInNodeSignsInThenOutOfThePickedService() throws Exception {
		clickNode("My account");
		pickService("Facebook;Twitter;", "Twitter");
		SocialSignInTest.approveInWebView();
		// The profile is kept under the node's field.
		waitFor(() -> ((Map) ((SPApp) pane.getApplication()).getProfileCache().get("TT")) != null
				&& ((Map) ((SPApp) pane.getApplication()).getProfileCache().get("TT")).get("uid") != null);
		assertEquals("27182818", ((Map) ((SPApp) pane.getApplication()).getProfileCache().get("TT")).get("uid"));
		shadowOf(Looper.getMainLooper()).idle();

		// Picking the same service again while signed in asks to sign out instead of signing in.
		clickNode("My account");
		pickService("Facebook;Twitter;", "Twitter");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "Sign out of Twitter?".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Signed out.", ShadowToast.getTextOfLatestToast());
		// A new provider reads the stored session, so this shows that the sign-out cleared the
		// session itself and not only the screen.
		assertFalse(new TwitterProvider(pane).hasSession());
	}

	@Test
	public void aServiceNodeSearchesAsTheSignedInMember() throws Exception {
		clickNode("Friends' picks");
		pickService("Plurk;Yahoo! Digu;", "Plurk");
		SocialSignInTest.approveInWebView();
		// After the Plurk sign-in, the node opens the search screen with the signed-in member's id
		// as its member parameter.
		waitFor(() -> shadowOf(pane).peekNextStartedActivity() != null);
		assertEquals(SPSearchPane.class.getName(), shadowOf(pane).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3141592", QueryParams.getInstance().getValue("member"));
	}

	@Test
	public void aNodeForALaterVersionIsRefused() {
		clickNode("Coming next");
		AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
		String shown = String.valueOf(shadowOf(gate).getMessage());
		// The shown message is passed as the assertion text, so a failure prints what the dialog
		// actually said.
		assertEquals(shown, true, gate.isShowing() && shown.startsWith("This service needs a newer version of the app."));
	}

	@Test
	public void aLinkToAnUnknownNodeShowsTheUpdateNotice() throws Exception {
		SPApp app = (SPApp) RuntimeEnvironment.getApplication();
		// Key 00019999 is not among the nodes in the settings.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fingersearchhouse://web/node/00019999"));
		// The receiver pane passes the link on by starting the main screen; the test builds that
		// activity from the recorded intent.
		Robolectric.buildActivity(SPActionReceiverPane.class, link).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		SPMainPane main = Robolectric.buildActivity(com.welbedor.finger.search.house.SPMainPane.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View cover = main.getWindow().getDecorView().findViewById(AppUtils.getResourceId(main, "id", "action_cover_frame"));
		// The cover frame stays visible while the notice is open and is hidden once the notice is
		// accepted.
		assertEquals(View.VISIBLE, cover.getVisibility());
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("This link is not available in this version.", String.valueOf(shadowOf(notice).getMessage()));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		assertEquals(View.INVISIBLE, cover.getVisibility());
	}
}
