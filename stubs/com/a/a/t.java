// Stand-in for the obfuscated Facebook SDK (SessionStore): the token kept in private preferences.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class t {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	}

	public static boolean a(h session, Context context) {
		return prefs(context).edit().putString("access_token", session.token).putLong("expires_in", session.expires).commit();
	}

	public static boolean b(h session, Context context) {
		session.token = prefs(context).getString("access_token", null);
		session.expires = prefs(context).getLong("expires_in", 0);
		return session.a();
	}

	public static void a(Context context) {
		prefs(context).edit().clear().commit();
	}
}
