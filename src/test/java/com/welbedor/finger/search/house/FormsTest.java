/*
 * Drives the form screens in Robolectric against a local StubServer. The proxy is set to it before
 * each test and the server is stopped after. open builds page 2 from the Shops node list, clicks a
 * named row and builds the activity that click started. Because requests run on their own threads,
 * dialogMessage, started and the dish picker loop idle the main looper and poll until something
 * appears. Sub-forms and the camera are driven by building the started activity and handing its
 * result back with receiveResult. FormsHandler.posts() keeps every submit the server received, and
 * tests read the last one to check the fields sent.
 */
package com.welbedor.finger.search.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.SPApp;
import com.galvonex.lab.augmentedreality.ServiceConfig;

import java.io.File;
import java.io.FileOutputStream;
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

	/**
	 * Maps a page index to an activity class through SPApp.getActivityClass; asSubclass throws
	 * ClassCastException if the class is not an Activity. These tests use 2 for the node list and
	 * forms, 3 for search results, 4 for a result's detail and 5 for the web page.
	 */
	static Class<? extends Activity> page(int index) {
		return ((SPApp) RuntimeEnvironment.getApplication()).getActivityClass(index).asSubclass(Activity.class);
	}

	/** The settings installed as the splash leaves them, service Shops chosen (also FavouritesTest's start). */
	static SPApp installShops() {
		SPApp app = (SPApp) RuntimeEnvironment.getApplication();
		ServiceConfig.getInstance().updateServiceFiles();
		ServiceConfig.getInstance().loadSettingsFile();
		// The main and sub service ids are both "0002", the service these tests call Shops.
		// searchNoodles switches both to "0001".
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
		// Stopping the server after each test lets the next test start its own.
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
		// Clicks every row whose name equals label. If no row matches, nothing is started, next is
		// null and the assertion line throws a NullPointerException. If two rows match, only the
		// first started activity is read.
		for (int i = 0; i < nodes.getCount(); i++)
			if (((Map) nodes.getItemAtPosition(i)).get("name").equals(label))
				nodes.performItemClick(null, i, i);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(page(2).getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(page(2), next).setup().get();
	}

	/**
	 * Walks the tree depth first in layout order and collects the text of every view carrying the
	 * id, so the list follows the order of the rows. A matching view that is not a TextView throws
	 * a ClassCastException.
	 */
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
		// Gives up after 200 rounds of 20 ms, about 4 seconds, and returns null.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Ignores progress dialogs and any message equal to previous, so a caller can wait for
			// the next reply after one already shown. A dialog with no message gives the text
			// "null".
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
		// The field rows are found by id as 1000 plus their place in this list: Name 1000, Nearby
		// stops 1004, Dishes 1005.
		assertEquals("[*Name, Description, Address, Pictures, Nearby stops, Dishes]",
				texts(table, id("cust_name"), new ArrayList<String>()).toString());
		assertEquals("0 shown, 3 left", ((TextView) form.findViewById(id("cust_remain"))).getText().toString());
		assertTrue(form.findViewById(id("cust_submit")).isShown());
	}

	@Test
	public void submitWithoutARequiredFieldNamesIt() throws Exception {
		Activity form = open("Report a place");
		// Counts the posts first; an unchanged count below shows that the missing Name stopped the
		// submit before any request.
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
		// The reply starts "Received #n with ", where n is how many posts the server holds. The
		// substring keeps everything up to and including "with ", so this post must be the n-th.
		assertEquals("Received #" + FormsHandler.posts().size() + " with ", message.substring(0, message.indexOf("with ") + 5));
	}

	/** Adds a place to the field through its sub-form (form_poi), as a user fills it. */
	private void addPlace(Activity form, View field, String name) {
		field.findViewById(id("cust_poi_add_btn")).performClick();
		// The add button starts the sub-form for a result. Its intent is built as a page-2
		// activity, and the place's name goes in its first field.
		Intent sub = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity place = Robolectric.buildActivity(page(2), sub).setup().get();
		((EditText) place.findViewById(1000).findViewById(id("cust_text_edit"))).setText(name);
		place.findViewById(id("cust_submit")).performClick();
		// Submitting the sub-form finishes it instead of posting. Its result code and intent are
		// then delivered back to the form, as Android would deliver them.
		assertTrue(place.isFinishing());
		shadowOf(form).receiveResult(sub, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
	}

	/** Takes a picture with the form's camera button; the camera writes a JPEG where it is asked to. */
	private static void takePicture(Activity form) throws Exception {
		form.findViewById(AppUtils.getResourceId(form, "id", "cust_cam_btn")).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		// Writes a real 64 by 48 JPEG, at quality 90, to the path of the EXTRA_OUTPUT uri the form
		// chose.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the form must find the picture at the uri it chose
		// itself.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static Map<String, String> lastPost() {
		return FormsHandler.posts().get(FormsHandler.posts().size() - 1);
	}

	@Test
	public void aPlaceFromTheSubFormIsHandedBackAndTheFormPostsToItsOwnAddress() throws Exception {
		Activity form = open("Report a place");
		View stops = ((TableLayout) form.findViewById(id("cust_table"))).findViewById(1004);
		addPlace(form, stops, "Bus stop");
		assertEquals("[Bus stop]", texts(stops, id("cust_poi_name"), new ArrayList<String>()).toString());
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("Corner shop");
		form.findViewById(id("cust_submit")).performClick();
		assertTrue(dialogMessage(null).startsWith("Received #"));
		// Places are posted under the field's name with a count starting at 1, so the first stop
		// is sent as stops1_name.
		assertEquals("Bus stop", lastPost().get("stops1_name"));
	}

	@Test
	public void noFourthPlaceBetweenZeroAndThree() {
		Activity form = open("Report a place");
		View stops = ((TableLayout) form.findViewById(id("cust_table"))).findViewById(1004);
		for (String name : new String[] { "Bus stop", "Tram stop", "Ferry pier" })
			addPlace(form, stops, name);
		// Clears the starts made by the three addPlace calls, so a null below means the fourth
		// click started nothing.
		shadowOf(form).clearNextStartedActivities();
		stops.findViewById(id("cust_poi_add_btn")).performClick();
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals(3, texts(stops, id("cust_poi_name"), new ArrayList<String>()).size());
	}

	@Test
	public void aPictureIsPostedWithItsBytes() throws Exception {
		Activity form = open("Report a place");
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("Corner shop");
		takePicture(form);
		form.findViewById(id("cust_submit")).performClick();
		assertTrue(dialogMessage(null).endsWith(" and 1 pictures."));
		// Keeps files named pic_ and ending ".jpg" whose name does not end in "t.jpg". The first
		// of them is taken as the posted picture, and the server records it as its length in bytes
		// followed by its type.
		File[] photos = new File(AppUtils.tmpDir).listFiles((dir, name) -> name.matches("pic_.*[^t]\\.jpg"));
		assertEquals(photos[0].length() + " bytes image/jpeg", lastPost().get("pic1"));
	}

	@Test
	public void aPicturePostCarriesNoFieldOfTheReviewBefore() throws Exception {
		Activity detail = detailOfAResult();
		detail.findViewById(id("poi_func_comment")).performClick();
		Activity review = Robolectric.buildActivity(page(2), shadowOf(detail).getNextStartedActivity()).setup().get();
		((Spinner) review.findViewById(1000).findViewById(id("cust_option_spinner"))).setSelection(1);
		// Lets the selection reach the form through the main looper before the rest is filled and
		// submitted.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) review.findViewById(1001).findViewById(id("cust_text_edit"))).setText("Quiet and clean");
		review.findViewById(id("cust_submit")).performClick();
		// The review's reply is kept so that the wait after the picture submit ends only when a
		// different message shows.
		String reply = dialogMessage(null);
		assertEquals("Quiet and clean", lastPost().get("title"));
		review.finish();
		detail.findViewById(id("poi_func_picture")).performClick();
		Activity pictures = Robolectric.buildActivity(page(2), shadowOf(detail).getNextStartedActivity()).setup().get();
		takePicture(pictures);
		pictures.findViewById(id("cust_submit")).performClick();
		dialogMessage(reply);
		Map<String, String> posted = lastPost();
		// The picture form sends its picture as photo1 and must carry neither the rating nor the
		// title of the review sent just before.
		assertTrue(posted.toString(), posted.containsKey("photo1") && !posted.containsKey("rating") && !posted.containsKey("title"));
	}

	@Test
	public void aWebSearchFormOpensTheLinkWithTheQuery() {
		Activity form = open("Web search");
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("tea");
		form.findViewById(id("cust_submit")).performClick();
		Intent web = shadowOf(form).getNextStartedActivity();
		assertEquals(page(5).getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		// The submit sends no request; it starts page 5 with the form's address and the query
		// q=tea in its url extra.
		assertTrue(url, url.startsWith("http://form.stand-in.test/form/web?") && url.contains("q=tea"));
	}

	@Test
	public void pickedDishesComeFromTheDownloadedOptions() throws Exception {
		Activity form = open("Report a place");
		View dishes = ((TableLayout) form.findViewById(id("cust_table"))).findViewById(1005);
		dishes.findViewById(id("cust_poi_add_btn")).performClick();
		AlertDialog picker = null;
		// Waits up to about 4 seconds for the picker, which shows once the options have been
		// downloaded. The sleep sits in the update clause, so the loop also sleeps after the round
		// that finds the picker. If no picker shows, picker stays null and the click below throws
		// a NullPointerException.
		for (int i = 0; i < 200 && picker == null; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			picker = d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the picker without choosing anything gives one row, "Noodles - Cold noodles".
		assertEquals("[Noodles - Cold noodles]", texts(dishes, id("cust_poi_name"), new ArrayList<String>()).toString());
	}

	/** Runs the main looper until the activity starts another one, and returns its intent. */
	private static Intent started(Activity from) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(from).getNextStartedActivity();
		}
		return next;
	}

	/** Searches "Find a table" for noodles; returns the intent the form starts. */
	private Intent searchNoodles() throws Exception {
		// "Find a table" is looked up under service "0001", so both ids change before open builds
		// the node list.
		Preferences.setString(app, "pref_main_serv_id", "0001");
		Preferences.setString(app, "pref_sub_serv_id", "0001");
		Activity form = open("Find a table");
		((EditText) form.findViewById(1000).findViewById(id("cust_text_edit"))).setText("noodles");
		form.findViewById(id("cust_submit")).performClick();
		return started(form);
	}

	/** Opens the detail page (page 4) of the first result of searchNoodles. */
	private Activity detailOfAResult() throws Exception {
		// Idling lets the results list fill before its first row (position 0) is clicked. The
		// detail page that click starts arrives through started.
		Activity list = Robolectric.buildActivity(page(3), searchNoodles()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) list.findViewById(id("srch_list"))).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(page(4), started(list)).setup().get();
	}

	@Test
	public void aSearchFormOpensTheResults() throws Exception {
		// The search starts the results page, page 3.
		assertEquals(page(3).getName(), searchNoodles().getComponent().getClassName());
	}
}
