/*
 * Two-way callback that reports only whether a login succeeded or failed, with no data.
 */
package com.galvonex.lab.ar.social;

public interface LoginCallback {
	void onSuccess();
	void onFailure();
}
