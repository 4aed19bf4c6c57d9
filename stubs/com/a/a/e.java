// Stand-in for the obfuscated Facebook SDK (BaseDialogListener).
package com.a.a;

import android.os.Bundle;

public abstract class e implements j {
	public abstract void a(Bundle values);

	public void a() {
	}

	public void a(g e) {
	}

	public void a(k e) {
	}
}
