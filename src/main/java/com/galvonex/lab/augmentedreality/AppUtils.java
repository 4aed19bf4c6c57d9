/*
 * Process-wide holder of app settings, storage paths, screen metrics and location hooks, mostly
 * kept in static fields that init fills. init reads an optional JSON config from the assets and
 * fills package, version and locale data. It then checks the config's authentication code against
 * an HMAC keyed by the app id. Only on a match does it set density, directory paths and screen
 * size and mark the class initialized. On a mismatch it clears appId and throws, so isInitialized
 * stays false. Instance state (config, auth result, device id) lives in one eagerly created
 * singleton reached through getInstance.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CompatReflection;
import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.LocationTracker;
import com.galvonex.lab.ar.util.OrientationSensor;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.json.JSONObject;

public final class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();
	private static AppUtils instance = new AppUtils();
	private boolean authenticated;
	private AuthType authType;
	private JSONObject config;
	private ConfigListener listener;
	/**
	 * setProxy sets this field together with httpHost, and clearProxy nulls both.
	 */
	public static Proxy proxy;
	public static HttpHost httpHost;
	private static boolean initialized;
	
	public static int apiSdk = 1;
	public static int orientation;
	public static int screenOrientation;
	public static float density;

	public static String packageName;
	public static String dataDir;
	public static String filesDirPath;
	public static String databaseDir;
	public static String tmpDir;
	public static String sdcardDir;
	public static String screenshotDir;
	public static LocationTracker locationService;
	public static OrientationSensor locationProvider;
	public static String appLabel;
	public static String appId;
	public static String versionName;
	public static boolean debuggable;
	public static String systemLocale;
	public static int screenWidth;
	public static int screenHeight;
	
	
	
	private String resourcePackage;
	private static String proxyHost;
	private static int proxyPort;
	private String baseUrl;
	private String deviceId;
	
	/**
	 * Read only by isLocationUnavailable.
	 */
	public static boolean checkLocation = true;
	
	private AppUtils() {
	}

	/**
	 * Resolves a resource id by name in resourcePackage, which init sets from the config or the
	 * app id. Resources.getIdentifier returns 0 when no resource has that name.
	 */
	public static int getResourceId(Context context, String groupName, String idName) {
		return context.getResources().getIdentifier(idName, groupName, getInstance().resourcePackage);
	}
	
	public static AppUtils getInstance() {
		return instance;
	}
		
	public static void init(Context context) {
		
		packageName = context.getPackageName();
		
		AssetManager assets = context.getAssets();
		
		String configText = null;
		try {
			// global_config.json is read only when the ar_setting asset folder has entries; any
			// read failure leaves configText null.
			if( assets.list("ar_setting").length > 0 ) {
				configText = new String( FileUtils.readBytes(
						context.getAssets().open("ar_setting" + "/global_config.json") ) );
			}
		}
		catch(Exception e) {
			// missing or unreadable configuration falls back to an empty one below
		}
			
		// A null or malformed text makes the constructor throw, so config always ends up as a
		// JSONObject, possibly empty.
		try {
			getInstance().config = new JSONObject(configText);
		}
		catch(Exception e) {
			getInstance().config = new JSONObject();
		}
		
		// optString yields an empty string for a missing key, and the checks below then fall back
		// to appId as the resource package.
		String resPackage = getInstance().config.optString("app_resource_namespace");
		
		try {
			// Each value re-queries the package info; a NameNotFoundException from any of them
			// switches to the named string resources in the catch block.
			appId = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).applicationInfo.packageName;
			versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
			debuggable = ( context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
			appLabel = context.getString( context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.labelRes );
			getInstance().resourcePackage = resPackage.length() == 0 ? appId : resPackage;
		} catch (PackageManager.NameNotFoundException e) {
			appId = packageName;
			getInstance().resourcePackage = resPackage.length() == 0 ? appId : resPackage;
			versionName = context.getString( getResourceId(context, "string", "app_version" ) );
			debuggable = false;
			appLabel = context.getString( getResourceId(context, "string", "app_name" ) );
		}
		
		loadSystemLocale(context);
		
		// baseUrl is the HMAC key for the checks below, so it has to be set before them.
		getInstance().baseUrl = appId;
		
		
		String apid = getInstance().config.optString("authentication_apid");
		int len = apid.length();
		StringBuilder b = new StringBuilder();
		// The len and 1024 terms cancel, leaving o at 0xc8. Because o falls by one as i rises by
		// one, every character is XORed with the same value, 0xc8 - 1.
		int o = 1024 - len - 1024 + 0xc8 + len;
		for(int i = 0; i < len; i++) {
			char ch = apid.charAt(i);
			b.append( ( char ) ( ch ^ ( ( -- o ) + i ) ) );
		}
		
		// The signed message is apid, then '&', then the XORed copy; one trailing '=' is trimmed
		// from the HMAC before it is compared with authentication_code.
		String modMessage = apid + "&" + b.toString();
		String mod2 = CommonUtils.hmacSha1( getInstance().getBaseUrl(), modMessage);
		String mod = mod2.endsWith("=") ? mod2.substring(0, mod2.length() - 1) : mod2;
		getInstance().authenticated = mod.equals( getInstance().config.optString("authentication_code") );
		if(getInstance().authenticated) {
			getInstance().authType = AuthType.BASIC_TYPE;
		}
		else {
			// Second attempt with seed 0xf0; a match here records ADVANCED_TYPE instead of
			// BASIC_TYPE.
			b = new StringBuilder();
			o = 1024 - len - 1024 + 0xf0 + len;
			for(int i = 0; i < len; i++) {
				char ch = apid.charAt(i);
				b.append( ( char ) ( ch ^ ( ( -- o ) + i ) ) );
			}
			
			modMessage = apid + "&" + b.toString();
			mod2 = CommonUtils.hmacSha1( getInstance().getBaseUrl(), modMessage);
			mod = mod2.endsWith("=") ? mod2.substring(0, mod2.length() - 1) : mod2;
			getInstance().authenticated = mod.equals( getInstance().config.optString("authentication_code") );
			if(getInstance().authenticated) {
				getInstance().authType = AuthType.ADVANCED_TYPE;
			}
		}
		
		
		
		// On failure appId is cleared and the exception skips the density, path and screen setup
		// and the initialized flag.
		if(! getInstance().authenticated ) {
			appId = null;
			
			throw new RuntimeException(	context.getString( getResourceId(context, "string", "runtime_auth_failed" ) ) );
		}
		
		
		loadDensity(context);
		
		File appFilesDir = context.getFilesDir();
		dataDir = appFilesDir.getParent();
		filesDirPath = appFilesDir.getPath();
		databaseDir = context.getDatabasePath("database.db").getParent();
		sdcardDir = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString( getResourceId(context, "string", "sdcard_directory" ) );
		// tmp goes under the external directory when storage is mounted, otherwise under the app's
		// internal files directory.
		tmpDir = ( FileUtils.isExternalStorageMounted() ? sdcardDir : filesDirPath ) + File.separator + "tmp";
		screenshotDir = sdcardDir + File.separator + "screenshot";
		
		loadScreenSize(context);
		initialized = true;
	}
	
	/**
	 * Builds a java.net Proxy and an Apache HttpHost for the same host and port, so both HTTP
	 * stacks see one setting.
	 */
	public static void setProxy(String host, int port) {
		proxyHost = host;
		proxyPort = port;
		InetSocketAddress isa = new InetSocketAddress( proxyHost, proxyPort );
		proxy = new Proxy(Proxy.Type.HTTP, isa);
		httpHost = new HttpHost( proxyHost, port );
	}
	
	public static void loadSystemLocale(Context context) {
		// A non-empty system_locale_string resource overrides the device's configured locale.
		systemLocale = context.getString( getResourceId(context, "string", "system_locale_string" ) );
		if( systemLocale == null || systemLocale.length() == 0 ) {
			systemLocale =  context.getResources().getConfiguration().locale.toString();
		}
	}
	
	public static void loadScreenSize(Context context) {
		Point ss = getScreenSize(context);
		screenWidth = ss.x;
		screenHeight = ss.y;
	}
	
	public static void loadOrientation(Context context) {
		orientation = ( (WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	}
	
	public static int getDisplayType(Context context) {
	    WindowManager windowManager = ( (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) );
	    return CompatReflection.getDisplayRotation(windowManager.getDefaultDisplay());
	}
	
	
	public static void clearProxy() {
		proxy = null;
		httpHost = null;
	}
	
	/**
	 * locationService is a static field that starts null, so it must be assigned before this
	 * method, startLocation, stopLocation or stopAllLocation run, or they throw
	 * NullPointerException.
	 */
	public static Location getLocation() {
		return locationService.getBestLocation();
	}
	
	public static void loadConfigOrientation(Context context) {
		screenOrientation = context.getResources().getConfiguration().orientation;		
	}
	
	public static void loadDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static boolean isInitialized() {
		return initialized;
	}
	
	public static Point getScreenSize(Context context) {		
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return new Point(m.widthPixels, m.heightPixels);
	}
	
	public static boolean isLocationUnavailable() {
		// && binds tighter than ||, so a null provider counts as unavailable; otherwise the result
		// needs both an orientation sensor and checkLocation true.
		return locationProvider == null || locationProvider.hasOrientationSensor() && checkLocation;
	}
	
	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}
	
	protected String getBaseUrl() {
		return baseUrl;
	}
	
	public static void startLocation(Context context) {
		locationService.resume();
	}
	
	public static boolean isApi8OrAbove() {
		return getSdkVersion() >= 8;
	}
	
	/**
	 * Parses the legacy string SDK field first. If that fails, SDK_INT is read through a helper
	 * class, which keeps that field reference out of this class. If that also fails, level 3 is
	 * assumed.
	 */
	public static int getSdkVersion() {
		int sdk;
		try {
			sdk = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(Exception e) {
			try {
				sdk = SdkVersionHelper.getSdkIntOrDefault();
			}
			catch(Exception e2) {
				sdk = 3;
			}
		}
		
		return sdk;
	}

	public static void stopLocation(Context context) {
		locationService.pause();
	}
	
	/** True when the maps library (com.google.android.maps) can be loaded. */
	public static boolean isMapSupported() {
		try {
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public static boolean isOfflineOnly() {
		// optBoolean defaults to false, so a missing key means online use is allowed.
		return getInstance().getConfig().optBoolean("app_dedicated_to_offline");
	}
	
	public static void stopAllLocation(Context context) {
		locationService.stopAll();
	}

	/**
	 * Returns null unless app_device_id_enabled is true. Otherwise it uses the cached field, then
	 * the pref_device_uuid preference. Only when both are null does it make a new id and save it
	 * to the preference. The new id is a random UUID, or a telephony-based one when
	 * app_random_uuid_disabled is true.
	 */
	public String getDeviceId(Context context) {
		String d = null;
		if( ! getInstance().config.optBoolean("app_device_id_enabled") ) {
			d = null;
		}
		else {
			d = deviceId;
			if(d == null) {
				d = Preferences.getString(context, "pref_device_uuid");
				if(d == null) {
					if(config.optBoolean("app_random_uuid_disabled")) {
						d = buildDeviceUuid(context);
					}
					else {
						d = UUID.randomUUID().toString();
					}

					Preferences.setString(context, 
							"pref_device_uuid", d);
				}

				
				deviceId = d;
			}
		}

		return d;
	}
	
	/**
	 * Packs hashes into a UUID: ANDROID_ID's hash fills the high 64 bits, and the device-id hash
	 * (shifted up 32) combined with the SIM serial hash fills the low 64. The "" + prefix turns a
	 * null value into the text "null" instead of failing.
	 */
	private static String buildDeviceUuid(Context ctx) {
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(),
	            android.provider.Settings.Secure.ANDROID_ID);

	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    
	    return deviceId; 
	}
	
	public JSONObject getConfig() {
		return config;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public AuthType getAuthType() {
		return authType;
	}
}
