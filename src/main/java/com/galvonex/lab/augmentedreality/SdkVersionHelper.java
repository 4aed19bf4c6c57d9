/*
 * Reads Build.VERSION.SDK_INT; AppUtils calls it when parsing the string SDK field fails.
 */
package com.galvonex.lab.augmentedreality;

import android.os.Build;

class SdkVersionHelper {

	static int getSdkIntOrDefault() {
		return Build.VERSION.SDK_INT;
	}
}
