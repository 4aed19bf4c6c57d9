/*
 * Exercises sign-in and sign-out for the four rows of the social settings tab: row 0 is Facebook,
 * which needs no web page, and rows 1 to 3 are Yahoo, Plurk and Twitter, which sign in through
 * one. serveSocial and approveInWebView are static so that SocialNodeTest and SocialShareTest can
 * reuse them. handCallback requests the authorize URL the web view loaded and reads its redirect,
 * lets the caller alter that redirect, and passes it to the web view's client, as a browser
 * following the redirect would.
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
import android.webkit.WebView;

import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.welbedor.finger.search.house.BehindTheCheck;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Sign-in and sign-out of each provider from the social settings tab, against the stand-in server.
 */
public class SocialSignInTest extends BehindTheCheck {

	ActivityController<SPConfigSocialPane> controller;
	SPConfigSocialPane pane;

	@Before
	public void startPane() throws Exception {
		serveSocial();
		controller = Robolectric.buildActivity(SPConfigSocialPane.class).setup();
		pane = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app's servers, the sign-in ones among them, at the stand-in server. */
	static void serveSocial() throws Exception {
		int port = StubServer.start();
		AppUtils.setProxy("127.0.0.1", port);
		// The sign-in root uses the same port, so sign-in requests reach StubServer directly as
		// well as through the proxy.
		AppUtils.getInstance().getConfig().put("oauth_service_root", "http://127.0.0.1:" + port);
	}

	@After
	public void closePane() {
		controller.pause().stop().destroy();
		AppUtils.clearProxy();
	}

	String status(int row) {
		return pane.statusViews[row].getText().toString();
	}

	void clickRow(int row) {
		// The row index serves as both position and id; getChildAt(row) assumes the list is
		// scrolled to its top.
		pane.listView.performItemClick(pane.listView.getChildAt(row), row, row);
	}

	/** The authorize page redirects to the callback; the test hands that URL to the web view's client. */
	static void approveInWebView() throws Exception {
		handCallback(UnaryOperator.identity());
	}

	static void handCallback(UnaryOperator<String> page) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId(ShadowDialog.getLatestDialog().getContext(), "id", "social_webview")) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = dialog.findViewById(AppUtils.getResourceId(dialog.getContext(), "id", "social_webview"));
		HttpURLConnection authorize = (HttpURLConnection) new URL(PlurkOAuthBase.serviceUrl(shadowOf(web).getLastLoadedUrl())).openConnection();
		// Turning off redirects keeps the 302 response readable, along with its Location header,
		// which holds the callback URL.
		authorize.setInstanceFollowRedirects(false);
		assertEquals(302, authorize.getResponseCode());
		// The page operator lets a test rewrite the callback before the client sees it; the
		// identity operator passes it on unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.apply(authorize.getHeaderField("Location")));
	}

	void signInAndOut(int row, boolean throughWebPage) throws Exception {
		// The row's title is the text that the toasts and the sign-out question are built from.
		String title = pane.titles[row];
		assertEquals("Sign in", status(row));
		clickRow(row);
		if (throughWebPage)
			approveInWebView();
		waitFor(() -> (title + " signed in").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("Sign out", status(row));

		clickRow(row);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sign out of " + title + "?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> (title + " signed out").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("Sign in", status(row));
	}

	@Test
	public void facebookSignsInAndOut() throws Exception {
		signInAndOut(0, false);
	}

	@Test
	public void yahooSignsInAndOut() throws Exception {
		signInAndOut(1, true);
	}

	@Test
	public void plurkSignsInAndOut() throws Exception {
		signInAndOut(2, true);
	}

	@Test
	public void twitterSignsInAndOut() throws Exception {
		signInAndOut(3, true);
	}

	@Test
	public void aRefusedSignInSaysSo() throws Exception {
		// Starting at row 1 skips Facebook, which has no web page callback whose verifier could be
		// replaced.
		for (int row = 1; row < 4; row++) {
			String failed = pane.titles[row] + " sign-in failed";
			clickRow(row);
			// Replacing the oauth_verifier value with "forged" is expected to make the sign-in
			// fail, which the toast then reports.
			handCallback(callback -> callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=forged"));
			waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			// No search dialog offers to send the refused sign-in again.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Sign in", status(row));
		}
	}
}
