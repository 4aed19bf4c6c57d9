/*
 * Callback with two outcomes used by the update flows, onSuccess and onFailure, neither taking
 * arguments.
 */
package com.galvonex.lab.augmentedreality;

public interface ResultCallback {
	void onSuccess();
	void onFailure();
}
