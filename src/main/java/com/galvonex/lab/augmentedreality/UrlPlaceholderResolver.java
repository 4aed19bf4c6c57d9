/*
 * Fills the placeholders in an update URL with device details, app details and saved times read
 * from the ServiceConfig it was built with; ServiceConfig.getUpdateUrl calls it for any URL
 * containing "$".
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.net.AppListener;
import com.galvonex.lab.ar.prefs.Preferences;

class UrlPlaceholderResolver implements AppListener {

    final ServiceConfig config;

    UrlPlaceholderResolver(ServiceConfig caller) {
        this.config = caller;
    }
    
    @Override
    public String transformUrl(String url) {
        String template = new String(url);
        String version = Preferences.getString(config.context, "pref_device_model");
        // Each field is accepted in both the "$name" and "{name}" forms, so
        // "a?os=$osType&ui={uiType}" becomes "a?os=android&ui=phone" when no device model
        // preference is saved. updateTime, iconUpdateTime and appCode must be non-null, because
        // String.replace rejects a null replacement.
        return 
                template
                .replace("$osType", "android")
                .replace("$model", android.os.Build.MODEL)
                .replace("$iconUpdateTime", config.iconUpdateTime)
                .replace("$updateTime", config.updateTime)
                .replace("$appVersion", AppUtils.versionName)
                .replace("$osVersion", android.os.Build.VERSION.RELEASE)
                .replace("$appCode", config.appCode)
                .replace("$uiType", version == null 
                        || version.length() == 0 ? 
                                "phone" : version)

                .replace("{osType}", "android")
                .replace("{model}", android.os.Build.MODEL)
                .replace("{iconUpdateTime}", config.iconUpdateTime)
                .replace("{updateTime}", config.updateTime)
                .replace("{appVersion}", AppUtils.versionName)
                .replace("{osVersion}", android.os.Build.VERSION.RELEASE)
                .replace("{appCode}", config.appCode)
                .replace("{uiType}", version == null 
                        || version.length() == 0 ? 
                                "phone" : version)
                ;
    }

}
