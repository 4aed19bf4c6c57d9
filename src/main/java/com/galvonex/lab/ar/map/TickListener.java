/*
 * Called by CallbackRunnable once the map stays undrawn for the delay.
 */
package com.galvonex.lab.ar.map;

public interface TickListener {
	void onTick();
}
