/*
 * Worker thread that fetches picker options for a node and dismisses the progress dialog. On
 * success it parses the result and caches it under the node's picker key.
 */
package com.galvonex.lab.augmentedreality;

import android.app.ProgressDialog;

class DownloadThread extends Thread {
	final PickerClickListener clickHandler;
	final ProgressDialog dialog;

	DownloadThread(PickerClickListener clickHandler, ProgressDialog dialog) {
		super();
		this.clickHandler = clickHandler;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		int status = clickHandler.node.fetch();
		dialog.dismiss();
		// status 1 means the download succeeded
		if (status != 1) {
			// Both UI steps from this worker thread go through container.post: the failure alert
			// and onReady.
			clickHandler.container.post(new DownloadFailedTask(this));
		} else {
			QueryResult path = new PlaceDao(
					clickHandler.pane.pane)
					.parseJsonResult(clickHandler.node.getResponse(),
							clickHandler.node.getHints(),
							clickHandler.node.getKeys(),
							clickHandler.node.getIds());
			// Because the result is cached here, PickerClickListener posts onReady directly on
			// later clicks.
			clickHandler.pane.pane.pickerNodeKeys
					.put(clickHandler.node.getPickerKey(), path);
			clickHandler.container.post(clickHandler.onReady);
		}
	}
}
