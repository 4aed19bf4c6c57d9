/*
 * Runnable posted by DownloadThread that shows an untitled alert with the download_failed string,
 * using the activity reached through the click handler.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.util.CommonUtils;

class DownloadFailedTask implements Runnable {
	final DownloadThread thread;

	DownloadFailedTask(DownloadThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void run() {
		CommonUtils.showAlertDialog(
				thread.clickHandler.pane.pane,
				null,
				thread.clickHandler.pane.pane
						.getString(AppUtils.getResourceId(
								thread.clickHandler.pane.pane,
								"string", "download_failed")));
	}
}
