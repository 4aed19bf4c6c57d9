/*
 * Callbacks from the AR view for rotation, visible item indexes and item taps.
 */
package com.galvonex.lab.augmentedreality;

public interface ArListener {

	public void onRotation(float progress);
	public void onVisibleIndexes(Integer[] indexes);
	public void onItemClick(int index);
}
