package com.galvonex.lab.augmentedreality;

/**
 * Hook run once when CommonUtils loads. The app ships no native library, so there is nothing
 * to load.
 */
public final class NativeLoader {
	private NativeLoader() {}

	public static void init() {}
}
