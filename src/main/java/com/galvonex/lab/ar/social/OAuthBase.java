/*
 * Keeps OAuth parameters in one string map that subclasses read when building request parameter
 * sets. Values go in one at a time or copied from a Bundle, and come out by key.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class OAuthBase {

    private Map params = new HashMap();

    protected abstract void loadFromStore(Context context, PlurkOAuthBase instance);

    public final String getParam(String key) {
        return (String) params.get(key);
    }

    /**
     * A null bundle is ignored. Existing keys are overwritten, so values from the latest bundle
     * win.
     */
    public final void putParams(Bundle data) {
        if (data != null) {
            for (String key : data.keySet()) {
                params.put(key, data.getString(key));
            }
        }
    }

    public final void putParam(String key, String value) {
        params.put(key, value);
    }

}
