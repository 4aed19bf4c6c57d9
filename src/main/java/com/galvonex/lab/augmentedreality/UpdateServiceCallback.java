/*
 * Update result handler for the background update service. Both outcomes broadcast
 * action_download_response, with a downloadresult extra of success or fail, and stop the service.
 * Success then shows a toast that depends on whether ServiceConfig reports a service file. Failure
 * shows its toast before broadcasting.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.widget.Toast;

class UpdateServiceCallback implements ResultCallback {

	final SPUpdateService service;

	UpdateServiceCallback(SPUpdateService service) {
		this.service = service;
	}

	@Override
	public void onSuccess() {
		Intent intent = new Intent("action_download_response");
		intent.putExtra("downloadresult", "success");
		service.getApplicationContext().sendBroadcast(intent);
		service.stopSelf();
		// Checked after stopSelf; the toast uses the application context rather than the stopped
		// service.
		if (ServiceConfig.getInstance().hasServiceFile()) {
			Toast.makeText(
					service.getApplicationContext(),
					AppUtils.getResourceId(service, "string",
							"update_download_finished"), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(
					service.getApplicationContext(),
					AppUtils.getResourceId(service, "string",
							"update_notupdate"), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onFailure() {
		Toast.makeText(
				service.getApplicationContext(),
				AppUtils.getResourceId(service, "string",
						"update_setup_fail"), Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent("action_download_response");
		intent.putExtra("downloadresult", "fail");
		service.getApplicationContext().sendBroadcast(intent);
		service.stopSelf();

	}
}
