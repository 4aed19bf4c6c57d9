/*
 * Callback contract with two notifications, one reporting readiness and one reporting failure.
 */
package com.galvonex.lab.ar.social;

public interface StatusCallbacks {
	
	public void onReady();
	public void onFailed();
}
