/*
 * Static helpers that read and write typed values in the app's private "SP_SOGO" SharedPreferences
 * file, reopening the file on every call. Getters fall back to null, 0 or false when a key is
 * missing, and each setter commits its one change synchronously. initDefaults writes the starting
 * search, navigation, favorite and feedback settings, partly from flags in the AppUtils config
 * object, and overwrites whatever was stored before.
 */
package com.galvonex.lab.ar.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.lab.augmentedreality.AppUtils;

import org.json.JSONObject;

public class Preferences {
	private static final String TAG = Preferences.class.getSimpleName();

	/**
	 * A missing key reads as disabled.
	 */
	public static boolean isEnabled(Context ctx, String key) {
		return getBoolean(ctx, key,false);
	}
	
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}
	
	/**
	 * The third argument is the default that is returned when the key is missing.
	 */
	public static boolean getBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return sp.getBoolean(key, value);
	}
	
	public static float getFloat(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return sp.getFloat(key, 0);
	}

	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	/**
	 * cls must be a primitive class such as int.class or boolean.class, not a wrapper type. Any
	 * other class returns null. A missing String gives "" here, while getString gives null.
	 */
	public static Object getValue(Context context, String key, Class cls) {
		SharedPreferences sp = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
				
		if(cls.equals(int.class)) {
			return Integer.valueOf(sp.getInt(key, 0));
		}
		else if(cls.equals(float.class)) {
			return Float.valueOf(sp.getFloat(key, 0f));
		}
		else if(cls.equals(String.class)) {
			return sp.getString(key, "");
		}
		else if(cls.equals(boolean.class)) {
			return Boolean.valueOf(sp.getBoolean(key, false));
		}
		else if(cls.equals(long.class)) {
			return Long.valueOf(sp.getLong(key, 0l));
		}
		else {
			return null;
		}
	}
	
	/**
	 * Maps a position to a scale of (i + 5) / 10, so 0 gives 0.5 and 5 gives 1.0.
	 */
	public static float scaleFactor(int i) {
        return (float) (i + 5) * 0.1f;
    }
	
	public static int addTen(int i) {
        return i + 10;
    }
	
	public static boolean setString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		// commit writes synchronously and returns false if the write failed, and the other setters
		// behave the same way.
		return settings.edit().putString(key, value).commit();
	}
	
	public static boolean setFloat(Context context, String key, float value) {
		SharedPreferences settings = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return settings.edit().putFloat(key, value).commit();
	}
	
	public static boolean setInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return settings.edit().putInt(key, value).commit();
	}
	
	public static boolean setBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return settings.edit().putBoolean(key, value).commit();
	}
	
	public static boolean setLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences("SP_SOGO", Context.MODE_PRIVATE);
		return settings.edit().putLong(key, value).commit();
	}
	
	public static void initDefaults(Context context) {
		// optBoolean reads a missing flag as false, so a missing flag turns its setting off,
		// except for the inverted feedback setting, which it turns on.
		JSONObject vc_config = AppUtils.getInstance().getConfig();
		
		// Each call commits on its own, so a failure partway through leaves the earlier defaults
		// already written.
		setInt(context, "pref_search_amount_position", 20);
		
		setInt(context, "pref_search_range_position", 25);
		
		setInt(context, "pref_search_amount", 30);
		
		// This is stored as a float, so it must be read with getFloat, or with getValue and
		// float.class; reading it with getInt throws ClassCastException.
		setFloat(context, "pref_search_range", 3.0f);
		
		setInt(context, "pref_locate_type", 1);
		
		// 0: 清單, 1: 相機, 2: 地圖
		setInt(context, "pref_search_type", AppUtils.isLocationUnavailable() ? 1 : 0);

		if(vc_config.optBoolean("pref_search_type_list")) {
			setInt(context, "pref_search_type", 0);
		}
		
		if(vc_config.optBoolean("pref_search_type_camera")) {
			setInt(context, "pref_search_type", 1);
		}
		
		if(vc_config.optBoolean("pref_search_type_map")) {
			setInt(context, "pref_search_type", 2);
		}

		
		// 搜尋完成後是否顯示提示
		setBoolean(context, "pref_search_result_alert", true);
		
		// 是否開啟搜尋關鍵字提示
		setBoolean(context, "pref_search_keyword_hint", vc_config.optBoolean("pref_search_keyword_hint_enabled"));
		
		// This is only set when location is unavailable; otherwise any stored navigation type is
		// kept.
		if(AppUtils.isLocationUnavailable()) {
			setInt(context, "pref_navigation_type", 0);
		}
		
		// 最愛是否啟用
		setBoolean(context, "pref_favorite_node", vc_config.optBoolean("pref_favorite_node_enabled"));

		// 根據控制是否啟用最愛根目錄功能
		setBoolean(context, "pref_favorite_root", vc_config.optBoolean("pref_favorite_root_enabled"));

		// 根據控制是否停止提醒回饋
		setBoolean(context, "pref_main_stop_remind_feedback", !vc_config.optBoolean("pref_main_remind_feedback_enabled"));
}}
