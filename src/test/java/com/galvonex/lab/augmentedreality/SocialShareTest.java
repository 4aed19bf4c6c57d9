/*
 * Drives sharing from a place's detail screen, SPPOIBasicInfoPane, opened on a search result
 * prepared by PlaceDetailTest. pickAndSignIn taps share, selects a menu id and accepts the sign-in
 * request; for every service but Facebook it also completes the web sign-in. openEditor then waits
 * for the share editor and checks the profile id cached under the service's short code, and
 * publish submits the editor's text. The tests compare the text with what SocialHandler recorded
 * for that service and await the toast that reports the outcome.
 */
package com.galvonex.lab.augmentedreality;

import static com.galvonex.lab.augmentedreality.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.welbedor.finger.search.house.BehindTheCheck;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialHandler;

/**
 * Sharing a place from its detail screen: the share menu, the sign-in it asks for, the editor and
 * the post, against the stand-in server.
 */
public class SocialShareTest extends BehindTheCheck {

	ActivityController<SPPOIBasicInfoPane> controller;
	SPPOIBasicInfoPane pane;

	@Before
	public void open() throws Exception {
		SocialSignInTest.serveSocial();
		PlaceDetailTest.searchResult(3, PlaceDetailTest.DETAIL);
		controller = Robolectric.buildActivity(SPPOIBasicInfoPane.class).setup();
		pane = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		AppUtils.clearProxy();
	}

	/** Picks a service in the share menu and signs in when asked (through the web page unless Facebook). */
	void pickAndSignIn(String menu, String name) throws Exception {
		pane.shareButton.performClick();
		// Share only opens the context menu, so the test delivers the pick to
		// onContextItemSelected itself, as a RoboMenuItem carrying the item's resource id.
		pane.onContextItemSelected(new RoboMenuItem(AppUtils.getResourceId(pane, "id", menu)));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please sign in to " + name + " first.", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Facebook finishes without the web page step; the other services need the callback handed
		// to the web view.
		if (!menu.equals("menu_share_facebook"))
			SocialSignInTest.approveInWebView();
	}

	/** Signs in to a service from the share menu; returns the editor the share opens. */
	Dialog openEditor(String menu, String name, String code, String profile) throws Exception {
		pickAndSignIn(menu, name);
		int editId = AppUtils.getResourceId(pane, "id", "social_edit");
		// The sign-in request and the web page also become the latest dialog for a while, so the
		// wait holds until the editor's text field is present and shown.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(editId) != null
				&& ShadowDialog.getLatestDialog().findViewById(editId).isShown());
		// The signed-in profile is kept for the place's service requests.
		assertEquals(profile, ((Map) ((SPApp) pane.getApplication()).getProfileCache().get(code)).get("oauth_profile_id"));
		return ShadowDialog.getLatestDialog();
	}

	String publish(Dialog editor) {
		String text = ((EditText) editor.findViewById(AppUtils.getResourceId(pane, "id", "social_edit"))).getText().toString();
		editor.findViewById(AppUtils.getResourceId(pane, "id", "social_publish_submit")).performClick();
		return text;
	}

	void awaitToast(String text) throws Exception {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void sharesThePlaceOnPlurk() throws Exception {
		String text = publish(openEditor("menu_share_plurk", "Plurk", "PK", "3141592"));
		// The posted text begins with the place's name and carries the text itself as the failure
		// message.
		assertTrue(text, text.startsWith("Longshan Temple, "));
		awaitToast("Shared.");
		assertTrue(SocialHandler.posts("plurk").contains(text));
	}

	@Test
	public void sharesThePlaceOnYahooDigu() throws Exception {
		String text = publish(openEditor("menu_share_yahoo_digu", "Yahoo! Digu", "YD", "QX7MEILINGUID"));
		awaitToast("Shared.");
		assertTrue(SocialHandler.posts("yahoo").contains(text));
	}

	@Test
	public void sharesThePlaceOnFacebook() throws Exception {
		// Facebook posts without an editor, so after the sign-in only the toast and the last
		// recorded post show that the share happened.
		pickAndSignIn("menu_share_facebook", "Facebook");
		awaitToast("Shared.");
		String posted = SocialHandler.posts("facebook").get(SocialHandler.posts("facebook").size() - 1);
		assertTrue(posted, posted.contains("Longshan Temple"));
	}

	@Test
	public void aRefusedPostSharesNothing() throws Exception {
		// Each row holds the menu id, the name shown in the sign-in request, the profile cache
		// code, the expected profile id and SocialHandler's key for the service.
		String[][] services = {{"menu_share_yahoo_digu", "Yahoo! Digu", "YD", "QX7MEILINGUID", "yahoo"},
				{"menu_share_plurk", "Plurk", "PK", "3141592", "plurk"}, {"menu_share_twitter", "Twitter", "TT", "27182818", "twitter"}};
		for (String[] s : services) {
			Dialog editor = openEditor(s[0], s[1], s[2], s[3]);
			// The service refuses the same message the second time.
			for (String outcome : new String[] {"Shared.", "Nothing was shared."}) {
				((EditText) editor.findViewById(AppUtils.getResourceId(pane, "id", "social_edit"))).setText("Longshan Temple again");
				publish(editor);
				awaitToast(outcome);
				// No search dialog offers to send the refused post again.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// Reopening the share gives the next round a fresh editor; no sign-in is handled
				// here, because the profile is already held.
				pane.shareButton.performClick();
				pane.onContextItemSelected(new RoboMenuItem(AppUtils.getResourceId(pane, "id", s[0])));
				waitFor(() -> ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId(pane, "id", "social_edit")) != null);
				editor = ShadowDialog.getLatestDialog();
			}
			// Two submits of the same text leave exactly one recorded post, because the second one
			// was refused.
			assertEquals(1, java.util.Collections.frequency(SocialHandler.posts(s[4]), "Longshan Temple again"));
		}
	}
}
