// Stand-in for SessionStore, a file of the Facebook Android SDK's sample app (not of the SDK itself): the token kept in
// private preferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	}

	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit().putString("access_token", session.token).putLong("expires_in", session.expires).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.token = prefs(context).getString("access_token", null);
		session.expires = prefs(context).getLong("expires_in", 0);
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
