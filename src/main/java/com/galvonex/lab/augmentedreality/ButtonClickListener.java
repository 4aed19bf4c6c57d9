/*
 * Forwards every click on the view it is attached to back to the ArDisplayController as a request
 * for the previous page.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

/**
 * Class for managing button behaviors.
 */
class ButtonClickListener implements View.OnClickListener {

    final ArDisplayController pane;
    
    ButtonClickListener(ArDisplayController arPane) {
        pane = arPane;
    }
    
	@Override
	public void onClick(View v) {
		pane.prevPage();
	}

}
