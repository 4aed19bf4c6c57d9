/*
 * Replaces AppUtils.init in Robolectric. It reads assets/ar_setting/global_config.json, fills
 * AppUtils' static and instance fields directly (through reflection where they are not reachable)
 * and sets authenticated together with the chosen authType. It then sets the directory paths and
 * loads locale, density and screen size, and marks AppUtils initialized as its last step.
 */
package com.welbedor.finger.search.house;

import android.content.Context;
import android.os.Environment;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.AuthType;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: AppUtils.init as it leaves the app after a passed licence check (config, resource
 * package, paths, metrics), without computing or holding any key. The rest of the start runs for real.
 */
@Implements(AppUtils.class)
public class PassedCheck {

	/** Licence type a test may ask for before the app starts. */
	public static AuthType authType = AuthType.BASIC_TYPE;

	@Implementation
	protected static void init(Context context) throws Exception {
		AppUtils utils = AppUtils.getInstance();
		JSONObject config;
		try (InputStream in = context.getAssets().open("ar_setting/global_config.json")) {
			// Scanner with the "\\A" delimiter reads the whole stream as one token. An empty
			// config file makes next() throw a NoSuchElementException.
			config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		AppUtils.packageName = context.getPackageName();
		AppUtils.appId = AppUtils.packageName;
		AppUtils.versionName = context.getPackageManager().getPackageInfo(AppUtils.packageName, 0).versionName;
		AppUtils.appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		// optString gives an empty string when the key is missing, and then the resource package
		// falls back to appId, the package name.
		String namespace = config.optString("app_resource_namespace");
		ReflectionHelpers.setField(utils, "config", config);
		ReflectionHelpers.setField(utils, "resourcePackage", namespace.length() == 0 ? AppUtils.appId : namespace);
		ReflectionHelpers.setField(utils, "baseUrl", AppUtils.appId);
		ReflectionHelpers.setField(utils, "authenticated", true);
		// Read at each init, so a test sets authType before the application starts.
		ReflectionHelpers.setField(utils, "authType", authType);
		AppUtils.loadSystemLocale(context);
		AppUtils.loadDensity(context);
		File files = context.getFilesDir();
		AppUtils.dataDir = files.getParent();
		AppUtils.filesDirPath = files.getPath();
		// The database directory is the parent of database.db's path.
		AppUtils.databaseDir = context.getDatabasePath("database.db").getParent();
		AppUtils.sdcardDir = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ context.getString(AppUtils.getResourceId(context, "string", "sdcard_directory"));
		// tmp lives under sdcardDir when external storage is mounted, and under the files
		// directory otherwise.
		AppUtils.tmpDir = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? AppUtils.sdcardDir : AppUtils.filesDirPath) + File.separator + "tmp";
		AppUtils.screenshotDir = AppUtils.sdcardDir + File.separator + "screenshot";
		AppUtils.loadScreenSize(context);
		// Set last, so initialized is true only once every field above has been filled.
		ReflectionHelpers.setStaticField(AppUtils.class, "initialized", true);
	}
}
