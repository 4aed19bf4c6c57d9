// Stand-in for the obfuscated Facebook SDK (DialogError).
package com.a.a;

public class g extends Exception {
	public g(String message) {
		super(message);
	}
}
