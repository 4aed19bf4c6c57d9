package com.galvonex.lab.augmentedreality;

/**
 * Single notification that a piece of work has finished.
 */
public interface Callback2 {
	public void onComplete();
}
