// Stand-in for the obfuscated Facebook SDK (FacebookError).
package com.a.a;

public class k extends RuntimeException {
	public k(String message) {
		super(message);
	}
}
