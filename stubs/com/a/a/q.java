// Stand-in for the obfuscated Facebook SDK (SessionEvents): sign-in and sign-out listeners.
package com.a.a;

import java.util.ArrayList;
import java.util.List;

public class q {
	private static final List<r> AUTH = new ArrayList<r>();
	private static final List<s> LOGOUT = new ArrayList<s>();

	public static void a(r listener) {
		AUTH.add(listener);
	}

	public static void b(r listener) {
		AUTH.remove(listener);
	}

	public static void a(s listener) {
		LOGOUT.add(listener);
	}

	public static void b(s listener) {
		LOGOUT.remove(listener);
	}

	public static void a() {
		for (r l : new ArrayList<r>(AUTH))
			l.a();
	}

	public static void a(String error) {
		for (r l : new ArrayList<r>(AUTH))
			l.a(error);
	}

	public static void b() {
		for (s l : new ArrayList<s>(LOGOUT))
			l.b();
	}

	public static void c() {
		for (s l : new ArrayList<s>(LOGOUT))
			l.c();
	}
}
