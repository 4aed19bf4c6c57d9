package com.galvonex.lab.augmentedreality;

import android.app.Application;
import android.content.res.Resources;

import com.galvonex.lab.ar.model.FilterField;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.OptionField;
import com.galvonex.lab.ar.search.NearbySearch;

/**
 * 定義基礎行為並輔助 APP 運作的申明週期
 *
 */
public class SPApplication extends Application {

	private static final String TAG = SPApplication.class.getSimpleName();

	private long lastCallTime;

	/**
	 * 防止快速通過 activity 的狀況發生。
	 * 與上次呼叫間隔少於 2 秒即視為快速通過。
	 * @return 是否發生快速通過的行為。 (true/false - 有/無快速通過)
	 */
	public boolean isRapidClick() {
		// Every call moves lastCallTime forward, even a rapid one. Calls at 10.0 s and 11.5 s make
		// the second rapid; the first call ever compares against 0 and is not.
		long curTime = System.currentTimeMillis();
		long interval = curTime - lastCallTime;

		lastCallTime = curTime;

		return interval < 2000;
	}

	/**
	 * Initialize the local location database that should be used for this app.
	 * @return 回傳 true 代表執行正常，false 代表則否。
	 */
	public boolean initDatabase() {
		boolean result = false;

		try {
			// The DAO is opened only to be closed again. Any exception makes the method return
			// false.
			PlaceDao favoriteDb = new PlaceDao(this);
			favoriteDb.closeAll();
			result = true;
		} catch (Exception e) {
			// Ignore;
		}

		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run first, because every step below reads AppUtils.
		AppUtils.init(this);

		// startPreviewSafely in SPCameraView requires isLoggedIn, so this config flag decides
		// whether that preview path runs. It is set before init(this).
		SessionManager.getInstance().setLoggedIn(AppUtils.getInstance().getConfig().optBoolean("enable_camera_in_portrait_orientation"));
		SessionManager.init(this);

		Resources res = getResources();
		FileUtils.createDirectories(AppUtils.tmpDir);

		// Instantiate runtime string array objects ...
		FormField.subListItemNames = res.getStringArray(AppUtils.getResourceId(this, "array", "sub_list_item_array"));
		NearbySearch.searchKeys = res.getStringArray(AppUtils.getResourceId(this, "array", "srch_list_item_array"));
		OptionField.anyOption = getString(AppUtils.getResourceId(this, "string", "form_option_pseudo_name"));

		FilterField.anyLabel = getString(AppUtils.getResourceId(this, "string", "form_filter_max_name"));

		// Prepare for configuration file reading.
		ServiceConfig config = ServiceConfig.getInstance();
		// ServiceConfig is initialized before NearbySearch.
		config.init(this);

		NearbySearch.getInstance().setContext(this);
	}

}
