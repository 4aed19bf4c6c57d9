package com.galvonex.lab.augmentedreality;

import android.widget.Toast;

/**
 * Refreshes the service files off the UI thread, then finishes on database failure or sends
 * message 0.
 */
class ReceiverInitThread extends Thread {
	final SPActionReceiverPane pane;

	ReceiverInitThread(SPActionReceiverPane pane) {
		this.pane = pane;
	}

	@Override
	public void run() {

		ServiceConfig.getInstance().updateServiceFiles();
		if (!((SPApp) pane.getApplication()).initDatabase()) {
			Toast.makeText(pane, AppUtils.getResourceId(pane, "string",
					"splash_init_db_fail"), 0);
			pane.finish();
		} else {
			pane.handler.sendEmptyMessage(0);
		}
	}
}
