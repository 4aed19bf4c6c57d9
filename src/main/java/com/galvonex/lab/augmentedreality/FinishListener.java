/*
 * Dialog button handler that just finishes the splash pane, with no update or startup steps.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
    final SPSplashPane pane;
    
	FinishListener(SPSplashPane pane) {
	    this.pane=pane;
	}
	@Override
	public void onClick(DialogInterface dialog, int pos) {
	    pane.finish();
	}
	
}
