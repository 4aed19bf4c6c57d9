/*
 * Tests downloading settings from StubServer, which is reached through a loopback proxy that is
 * set before each test and cleared after it. One path runs on the splash when the config flag
 * app_config_with_auto_update is true. The other runs from the update tab: the check button starts
 * SPUpdateService in mode 1, and when newer settings exist the tab enables its install button.
 * hasNewNode reparses the installed file and looks for node 00010009, which only the server's
 * settings are expected to contain. The last test moves the installed update time ahead so that
 * the server's copy is not newer.
 */
package com.galvonex.lab.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.welbedor.finger.search.house.BehindTheCheck;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings update from the server: on the splash when the config asks, and from the update tab. */
public class SettingsUpdateTest extends BehindTheCheck {

	private SPApp app;
	private ServiceConfig config;

	@Before
	public void start() throws Exception {
		app = (SPApp) RuntimeEnvironment.getApplication();
		config = ServiceConfig.getInstance();
		// StubServer.start returns the port it listens on, and the app's connections are sent
		// through that port on 127.0.0.1.
		AppUtils.setProxy("127.0.0.1", StubServer.start());
	}

	@After
	public void stop() {
		StubServer.stop();
		AppUtils.clearProxy();
	}

	/**
	 * Clearing first makes ensureLoaded parse whatever file is on disk now, not a tree cached by
	 * an earlier load.
	 */
	private boolean hasNewNode() {
		config.clearSettings();
		config.ensureLoaded();
		return config.getSettings().findDescendant("00010009") != null;
	}

	@Test
	public void splashWithAutoUpdateInstallsTheNewSettingsThenOpensTheMainScreen() throws Exception {
		AppUtils.getInstance().getConfig().put("app_config_with_auto_update", true);
		SPSplashPane splash = Robolectric.buildActivity(SPSplashPane.class).setup().get();
		StartSupport.endFadeIn(splash);
		StartSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		// the progress shown during the update is removed
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The splash has no dialog left under id 0, so the progress shown during the update was
		// dismissed rather than left open.
		assertNull(shadowOf(splash).getDialogById(0));
		assertEquals(StartSupport.text("update_finished"), ShadowToast.getTextOfLatestToast());
		// getActivityClass(1) names the screen the splash is expected to open once the update is
		// done.
		assertEquals(app.getActivityClass(1).getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hasNewNode());
	}

	@Test
	public void updateTabChecksThenInstallsTheNewSettings() throws Exception {
		// The bundled settings are installed first, so the check compares the server against a
		// known update time.
		assertTrue(config.updateServiceFiles());
		SPConfigUpdatePane tab = Robolectric.buildActivity(SPConfigUpdatePane.class).setup().get();
		Button check = (Button) tab.findViewById(AppUtils.getResourceId(tab, "id", "updatecheck"));
		Button install = (Button) tab.findViewById(AppUtils.getResourceId(tab, "id", "updateinstall"));
		check.performClick();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SPUpdateService.class.getName(), service.getComponent().getClassName());
		// Mode 1 is the extra the check button puts on the intent; Robolectric only records a
		// started service, so the test creates the service and delivers the command itself.
		assertEquals(1, service.getIntExtra("mode", 0));
		Robolectric.buildService(SPUpdateService.class, service).create().startCommand(0, 1);
		StartSupport.waitFor(() -> install.isEnabled());
		// While a downloaded update waits to be installed, the check button stays disabled.
		assertFalse(check.isEnabled());
		assertEquals(StartSupport.text("update_download_finished"), ShadowToast.getTextOfLatestToast());

		install.performClick();
		StartSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The success message is the update_setup_success string with the app label appended.
		assertEquals(StartSupport.text("update_setup_success") + AppUtils.appLabel, shadowOf(shown).getMessage().toString());
		assertTrue(check.isEnabled());
		assertFalse(install.isEnabled());
		String last = ((TextView) tab.findViewById(AppUtils.getResourceId(tab, "id", "update_last_update"))).getText().toString();
		// The last-update field shows a four-digit year, then month and day separated by slashes,
		// then the time as hours, minutes and seconds; the text itself serves as the failure
		// message.
		assertTrue(last, last.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(hasNewNode());
	}

	@Test
	public void checkingWithCurrentSettingsOffersNoInstallAndLetsTheTabCheckAgain() throws Exception {
		assertTrue(config.updateServiceFiles());
		File installed = new File(AppUtils.filesDirPath, "QuerySetting.xml");
		String xml = new String(FileUtils.readBytes(installed), "UTF-8");
		// Moving the installed UpdateTime far ahead makes the local settings newer than the
		// server's, so the check finds nothing to install.
		FileUtils.writeBytes(xml.replace("<UpdateTime>20240101000000", "<UpdateTime>20990101000000").getBytes("UTF-8"), installed);
		config.clearSettings();
		SPConfigUpdatePane tab = Robolectric.buildActivity(SPConfigUpdatePane.class).setup().get();
		Button check = (Button) tab.findViewById(AppUtils.getResourceId(tab, "id", "updatecheck"));
		check.performClick();
		Robolectric.buildService(SPUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		StartSupport.waitFor(() -> check.isEnabled());
		assertFalse(((Button) tab.findViewById(AppUtils.getResourceId(tab, "id", "updateinstall"))).isEnabled());
		assertEquals(StartSupport.text("update_notupdate"), ShadowToast.getTextOfLatestToast());
		// A freshly built tab still enables its check button, so the finished check leaves no
		// state behind that blocks the next check.
		SPConfigUpdatePane again = Robolectric.buildActivity(SPConfigUpdatePane.class).setup().get();
		assertTrue(again.findViewById(AppUtils.getResourceId(again, "id", "updatecheck")).isEnabled());
	}
}
