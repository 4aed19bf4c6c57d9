// Stand-in for the obfuscated Facebook SDK (SessionEvents.LogoutListener).
package com.a.a;

public interface s {
	void b();

	void c();
}
