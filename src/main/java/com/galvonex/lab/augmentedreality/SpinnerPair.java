/*
 * A plain holder that pairs a from and a to Spinner with their names and has no behavior.
 */
package com.galvonex.lab.augmentedreality;

import android.widget.Spinner;

class SpinnerPair {
	
	Spinner fromSpinner, toSpinner;
	String fromName, toName;
	
}
