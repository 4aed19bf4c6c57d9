package com.welbedor.finger.search.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.SPApp;
import com.galvonex.lab.augmentedreality.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FormsHandler;
import stubserver.StubServer;

/** The form screen (page 2) opened from the settings tree, its field rows and its submit. */
public class FormsTest extends BehindTheCheck {

	private SPApp app;

	static Class<? extends Activity> page(int index) {
		return ((SPApp) RuntimeEnvironment.getApplication()).getActivityClass(index).asSubclass(Activity.class);
	}

	/** The settings installed as the splash leaves them, service Shops chosen (also FavouritesTest's start). */
	static SPApp installShops() {
		SPApp app = (SPApp) RuntimeEnvironment.getApplication();
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();
		Preferences.setString(app, "pref_main_serv_id", "0002");
		Preferences.setString(app, "pref_sub_serv_id", "0002");
		return app;
	}

	@Before
	public void openShops() throws Exception {
		app = installShops();
		AppUtils.setProxy("127.0.0.1", StubServer.start());
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	private int id(String name) {
		return AppUtils.getResourceId(app, "id", name);
	}

	/** Opens the Shops node list and taps the row named label; returns the screen it starts. */
	private Activity open(String label) {
		Intent start = new Intent(app, page(2)).putStringArrayListExtra("nodelist", new ArrayList<String>());
		Activity list = Robolectric.buildActivity(page(2), start).setup().get();
		ListView nodes = (ListView) list.findViewById(id("cust_list"));
		for (int i = 0; i < nodes.getCount(); i++)
			if (((Map) nodes.getItemAtPosition(i)).get("name").equals(label))
				nodes.performItemClick(null, i, i);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(page(2).getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(page(2), next).setup().get();
	}

	private static List<String> texts(View root, int id, List<String> out) {
		if (root.getId() == id)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts(((ViewGroup) root).getChildAt(i), id, out);
		return out;
	}

	/** Runs the main looper until the latest dialog shows text (requests run on their own threads). */
	private static String dialogMessage(String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && !(d instanceof ProgressDialog) && !String.valueOf(shadowOf(d).getMessage()).equals(previous))
				return String.valueOf(shadowOf(d).getMessage());
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void nodeListOpensTheFormWithARowPerField() {
		Activity form = open("Report a place");
		TableLayout table = (TableLayout) form.findViewById(id("cust_table"));
		assertEquals("[*Name, Description, Address, Pictures, Nearby stops, Dishes]",
				texts(table, id("cust_name"), new ArrayList<String>()).toString());
		assertEquals("0 shown, 3 left", ((TextView) form.findViewById(id("cust_remain"))).getText().toString());
		assertTrue(form.findViewById(id("cust_submit")).isShown());
	}

	@Test
	public void submitWithoutARequiredFieldNamesIt() throws Exception {
		Activity form = open("Report a place");
		int posts = FormsHandler.posts().size();
		form.findViewById(id("cust_submit")).performClick();
		assertEquals("Please fill in \"Name\".", dialogMessage(null));
		assertEquals(posts, FormsHandler.posts().size());
	}

	@Test
	public void submitPostsTheTransactionAndShowsTheServerMessage() throws Exception {
		Activity form = open("Report a place");
		TableLayout table = (TableLayout) form.findViewById(id("cust_table"));
		((EditText) table.findViewById(1000).findViewById(id("cust_text_edit"))).setText("Corner shop");
		form.findViewById(id("cust_submit")).performClick();
		String message = dialogMessage(null);
		Map<String, String> posted = FormsHandler.posts().get(FormsHandler.posts().size() - 1);
		assertEquals("Corner shop", posted.get("name"));
		assertEquals("Received #" + FormsHandler.posts().size() + " with ", message.substring(0, message.indexOf("with ") + 5));
	}

	@Test
	public void aPlaceFromTheSubFormIsHandedBackAsANewRow() throws Exception {
		Activity form = open("Report a place");
		View stops = ((TableLayout) form.findViewById(id("cust_table"))).findViewById(1004);
		stops.findViewById(id("cust_poi_add_btn")).performClick();
		Intent sub = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity place = Robolectric.buildActivity(page(2), sub).setup().get();
		((EditText) place.findViewById(1000).findViewById(id("cust_text_edit"))).setText("Bus stop");
		place.findViewById(id("cust_submit")).performClick();
		assertTrue(place.isFinishing());
		assertEquals("Bus stop", shadowOf(place).getResultIntent().getStringExtra("name"));
		shadowOf(form).receiveResult(sub, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("[Bus stop]", texts(stops, id("cust_poi_name"), new ArrayList<String>()).toString());
	}

	@Test
	public void aWebSearchFormOpensTheLinkWithTheQuery() {
		Activity form = open("Web search");
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("tea");
		form.findViewById(id("cust_submit")).performClick();
		Intent web = shadowOf(form).getNextStartedActivity();
		assertEquals(page(5).getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		assertTrue(url, url.startsWith("http://form.stand-in.test/form/web?") && url.contains("q=tea"));
	}

	@Test
	public void pickedDishesComeFromTheDownloadedOptions() throws Exception {
		Activity form = open("Report a place");
		View dishes = ((TableLayout) form.findViewById(id("cust_table"))).findViewById(1005);
		dishes.findViewById(id("cust_poi_add_btn")).performClick();
		AlertDialog picker = null;
		for (int i = 0; i < 200 && picker == null; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			picker = d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Noodles - Cold noodles]", texts(dishes, id("cust_poi_name"), new ArrayList<String>()).toString());
	}

	@Test
	public void aSearchFormOpensTheResults() throws Exception {
		Preferences.setString(app, "pref_main_serv_id", "0001");
		Preferences.setString(app, "pref_sub_serv_id", "0001");
		Activity form = open("Find a table");
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("noodles");
		form.findViewById(id("cust_submit")).performClick();
		Intent results = null;
		for (int i = 0; i < 200 && results == null; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			results = shadowOf(form).getNextStartedActivity();
		}
		assertEquals(page(3).getName(), results.getComponent().getClassName());
	}
}
