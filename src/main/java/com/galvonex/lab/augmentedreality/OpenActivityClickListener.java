/*
 * Click handler that starts the activity class SPApp returns for index 6, using the basic-info
 * pane as context; the application must be an SPApp.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.view.View;

class OpenActivityClickListener implements View.OnClickListener {
	final SPPOIBasicInfoPane pane;

	OpenActivityClickListener(SPPOIBasicInfoPane instance) {
		this.pane = instance;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(pane, ((SPApp) pane.getApplication()).getActivityClass(6));
		pane.startActivity(intent);
		return;
	}
}
