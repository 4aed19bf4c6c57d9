package com.galvonex.lab.augmentedreality;

/**
 * Refreshes the service files off the UI thread, then sends message 1 on database failure or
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
			pane.handler.sendEmptyMessage(1);
		} else {
			pane.handler.sendEmptyMessage(0);
		}
	}
}
