// Stand-in for the obfuscated Facebook SDK (SessionEvents.AuthListener).
package com.a.a;

public interface r {
	void a();

	void a(String error);
}
