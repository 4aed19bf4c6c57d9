// Stand-in for the obfuscated Facebook SDK (RequestListener).
package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class f {
	public abstract void a(String response, Object state);

	public void a(k e, Object state) {
	}

	public void a(FileNotFoundException e, Object state) {
	}

	public void a(IOException e, Object state) {
	}

	public void a(MalformedURLException e, Object state) {
	}
}
