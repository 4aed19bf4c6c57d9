/*
 * One-method callback that hands an int value on a page change.
 */
package com.galvonex.lab.augmentedreality;

public interface IntCallback {

	public void onPageChanged(int value);
}
