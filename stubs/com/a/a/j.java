// Stand-in for the obfuscated Facebook SDK (DialogListener).
package com.a.a;

import android.os.Bundle;

public interface j {
	void a(Bundle values);

	void a();

	void a(g e);

	void a(k e);
}
