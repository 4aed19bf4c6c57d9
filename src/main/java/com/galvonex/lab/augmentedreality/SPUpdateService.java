package com.galvonex.lab.augmentedreality;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background update of the settings. Mode 1 asks the server whether new settings exist and
 * downloads them; UpdateServiceCallback broadcasts the outcome and stops the service.
 */
public class SPUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getIntExtra("mode", 0) == 1) {
			ServiceConfig.getInstance().startUpdate(new UpdateServiceCallback(this));
		}
		return START_NOT_STICKY;
	}
}
