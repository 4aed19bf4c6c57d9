/*
 * Receives a drag's pixel offset, x then y, from DragRunnable.
 */
package com.galvonex.lab.ar.map;

public interface OffsetListener {
	void onOffsetChanged(int offsetX, int offsetY);
}
