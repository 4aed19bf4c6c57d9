/*
 * Handles the settings download for ServiceConfig. It writes the first byte array to the settings
 * file in the files directory and may stamp and store the last update time. It then reports to the
 * owner's listener. A null first array or an IOException reports failure instead.
 */
package com.galvonex.lab.augmentedreality;

import android.text.format.DateFormat;

import com.galvonex.lab.ar.net.ImageLoadListener;
import com.galvonex.lab.ar.prefs.Preferences;

import java.io.IOException;
import java.util.Date;

class UpdateDownloadCallback implements ImageLoadListener {
	final ServiceConfig owner;

	UpdateDownloadCallback(ServiceConfig owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(byte[]... data) {
		if (data[0] != null) {
			try {
				String settingsPath = AppUtils.filesDirPath + "/"
						+ ServiceConfig.SETTINGS_FILE;
				FileUtils.writeBytes(data[0], settingsPath);
				if (owner.serviceStore.lacksNoQuerySettingEntry(ServiceConfig.SETTINGS_FILE)) {
					// Stamped only when the store lacks the no-query entry; otherwise the existing
					// lastUpdateTime is saved unchanged below.
					owner.lastUpdateTime = DateFormat.format(
							"yyyy/MM/dd kk:mm:ss", new Date()).toString();
				}
				if (owner.serviceStore.hasQuerySettingEntry(ServiceConfig.SETTINGS_FILE)) {
					owner.enableUpdateInfo();
					owner.clearSettings();
				}
				Preferences.setString(owner.context,
						"pref_service_last_updatetime", owner.lastUpdateTime);
				owner.listener.onSuccess();
			} catch (IOException ex) {
				owner.listener.onFailure();
			}
		} else {
			owner.listener.onFailure();
		}
	}

	@Override
	public void onProgress(Long progress) {
	}
}
