/*
 * Callback contract with a single argumentless tick notification.
 */
package com.galvonex.lab.ar.social;

public interface TickCallback {
	
	public void onTick();
}
