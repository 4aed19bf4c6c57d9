// Stand-in for SessionEvents, a file of the Facebook Android SDK's sample app (not of the SDK itself): sign-in and
// sign-out listeners.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
	private static final List<AuthListener> AUTH = new ArrayList<AuthListener>();
	private static final List<LogoutListener> LOGOUT = new ArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		AUTH.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		AUTH.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		LOGOUT.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		LOGOUT.remove(listener);
	}

	public static void onLoginSuccess() {
		// Iterates a copy, so a listener can remove itself while being told. The sample app's
		// version walks its live list directly.
		for (AuthListener l : new ArrayList<AuthListener>(AUTH))
			l.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener l : new ArrayList<AuthListener>(AUTH))
			l.onAuthFail(error);
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : new ArrayList<LogoutListener>(LOGOUT))
			l.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : new ArrayList<LogoutListener>(LOGOUT))
			l.onLogoutFinish();
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
