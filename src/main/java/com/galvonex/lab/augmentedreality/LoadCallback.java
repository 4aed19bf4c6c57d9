package com.galvonex.lab.augmentedreality;

/**
 * Callback for load success or failure.
 */
public interface LoadCallback {
	/**
	 * Neither method carries a result or error detail; callers react only to the outcome.
	 */
	void onSuccess();
	void onError();
}
