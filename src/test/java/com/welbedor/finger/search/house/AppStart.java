/*
 * Starts the app the way a device would. It reads the Application class named in
 * src/main/AndroidManifest.xml, attaches an instance to Robolectric's base context, runs onCreate,
 * and builds the activity from the package manager's launch intent. The result is printed either
 * way: the started activity's class, or the message of a RuntimeException thrown during start.
 * That result must equal the runtime_auth_failed string.
 */
package com.welbedor.finger.search.house;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import com.galvonex.lab.augmentedreality.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command: runs the app from the manifest's Application and launcher activity, with the
 * shipped settings and the real licence check, and prints what the user gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStart {

	@Test
	public void startShowsTheLicenceRefusal() throws Exception {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		PackageManager pm = base.getPackageManager();
		// The manifest's own Application (Robolectric's ApplicationInfo names the one configured above).
		String name = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"))
				.getElementsByTagName("application").item(0).getAttributes().getNamedItem("android:name").getNodeValue();
		// A name starting with a dot is relative to the package, so ".Name" becomes the package
		// name followed by ".Name".
		Application app = (Application) Class.forName(name.startsWith(".") ? base.getPackageName() + name : name).newInstance();
		// attach is not public, so it is called by reflection to give the app its base context
		// before onCreate, as the framework does.
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ClassParameter.from(Context.class, base));
		String shown;
		try {
			app.onCreate();
			Intent launch = pm.getLaunchIntentForPackage(base.getPackageName());
			Activity first = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			shown = "started " + first.getClass().getName();
		} catch (RuntimeException e) {
			shown = e.getMessage();
		}
		System.out.println("start: " + shown);
		assertEquals(base.getString(AppUtils.getResourceId(base, "string", "runtime_auth_failed")), shown);
	}
}
