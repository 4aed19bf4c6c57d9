/*
 * Callback with one no-argument hook for progress notifications.
 */
package com.galvonex.lab.augmentedreality;

public interface ProgressCallback {
	public void onProgress();
}
