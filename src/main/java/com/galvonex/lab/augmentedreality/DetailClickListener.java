/*
 * Click handler that advances the display controller to its next page.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class DetailClickListener implements View.OnClickListener {

	final ArDisplayController owner;
	
	DetailClickListener(ArDisplayController c) {
		owner = c;
	}
	
	public void onClick(View view) {
    	owner.nextPage();
	}
}
