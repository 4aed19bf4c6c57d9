/*
 * Two-way callback: onSuccess receives a result string, onError an error message.
 */
package com.galvonex.lab.ar.social;

public interface AuthCallback {
	void onSuccess(String string);
	void onError(String error);
}
