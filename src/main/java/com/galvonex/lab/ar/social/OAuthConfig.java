/*
 * Persists the Yahoo session in preferences and builds, from the shared parameter map, the exact
 * key sets each OAuth request signs. saveToPreferences writes seven values from a provider and
 * loadFromStore reads the same seven keys back into it. clearPreferences resets them to null, zero
 * or false. Each build method copies a fixed list of keys into a new Bundle, and a key never set
 * is copied as null. Both store methods cast the instance to YahooProvider, so any other
 * PlurkOAuthBase subclass there fails with ClassCastException.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.lab.ar.prefs.Preferences;

public class OAuthConfig extends OAuthBase {

    private static final String TAG = OAuthConfig.class.getSimpleName();

    /**
     * Resets all seven session keys. A later loadFromStore then gives null token fields, an expiry
     * of 0 and forceRefresh false.
     */
    protected void clearPreferences(Context context) {
        Preferences.setString(context, "yahoo_access_token", (String) null);
        Preferences.setLong(context, "yahoo_expires_in", 0L);
        Preferences.setString(context, "yahoo_token_secret", (String) null);
        Preferences.setString(context, "yahoo_session_handle", (String) null);
        Preferences.setString(context, "yahoo_user_guid", (String) null);
        Preferences.setString(context, "yahoo_wretch_wid", (String) null);
        Preferences.setBoolean(context, "yahoo_wretch_digu", false);
    }

    /**
     * Six keys: the five common ones (consumer key, nonce, signature method, timestamp, version)
     * plus oauth_token. No callback, verifier or session handle is included.
     */
    protected Bundle buildVerifyParams() {
        Bundle params = new Bundle();
        params.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
        params.putString("oauth_nonce", getParam("oauth_nonce"));
        params.putString("oauth_signature_method", getParam("oauth_signature_method"));
        params.putString("oauth_timestamp", getParam("oauth_timestamp"));
        params.putString("oauth_token", getParam("oauth_token"));
        params.putString("oauth_version", getParam("oauth_version"));
        return params;
    }

    /**
     * Request-token leg: no token exists yet, so it carries oauth_callback and xoauth_lang_pref
     * instead, seven keys in all. YahooOAuthSteps.onStart replaces the callback with its encoded
     * form before signing.
     */
    protected Bundle buildRequestTokenParams() {
        Bundle params = new Bundle();
        params.putString("oauth_callback", getParam("oauth_callback"));
        params.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
        params.putString("oauth_nonce", getParam("oauth_nonce"));
        params.putString("oauth_signature_method", getParam("oauth_signature_method"));
        params.putString("oauth_timestamp", getParam("oauth_timestamp"));
        params.putString("oauth_version", getParam("oauth_version"));
        params.putString("xoauth_lang_pref", getParam("xoauth_lang_pref"));
        return params;
    }

    /**
     * Access-token exchange: the five common keys plus oauth_token and oauth_verifier.
     * YahooOAuthSteps.onResume signs this set, so both values must already be in the map.
     */
    protected Bundle buildTokenParams() {
        Bundle params = new Bundle();
        params.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
        params.putString("oauth_nonce", getParam("oauth_nonce"));
        params.putString("oauth_signature_method", getParam("oauth_signature_method"));
        params.putString("oauth_timestamp", getParam("oauth_timestamp"));
        params.putString("oauth_token", getParam("oauth_token"));
        params.putString("oauth_verifier", getParam("oauth_verifier"));
        params.putString("oauth_version", getParam("oauth_version"));
        return params;
    }

    /**
     * Renewal: the five common keys plus the stored oauth_session_handle and the current
     * oauth_token. YahooOAuthSteps.onStop signs this set.
     */
    protected Bundle buildSessionParams() {
        Bundle params = new Bundle();
        params.putString("oauth_consumer_key", getParam("oauth_consumer_key"));
        params.putString("oauth_nonce", getParam("oauth_nonce"));
        params.putString("oauth_session_handle", getParam("oauth_session_handle"));
        params.putString("oauth_signature_method", getParam("oauth_signature_method"));
        params.putString("oauth_timestamp", getParam("oauth_timestamp"));
        params.putString("oauth_token", getParam("oauth_token"));
        params.putString("oauth_version", getParam("oauth_version"));
        return params;
    }

    /**
     * Restores the provider from the seven keys saveToPreferences writes. Token, expiry and secret
     * go through PlurkOAuthBase setters; the rest need the YahooProvider cast.
     */
    @Override
    protected void loadFromStore(Context context, PlurkOAuthBase instance) {
        instance.setToken(Preferences.getString(context, "yahoo_access_token"));
        // The stored expiry is the absolute time in milliseconds that YahooLoginCallback computed,
        // not a duration in seconds.
        instance.setExpiresIn(Preferences.getLong(context, "yahoo_expires_in"));
        instance.setTokenSecret(Preferences.getString(context, "yahoo_token_secret"));
        ((YahooProvider) instance).setSessionHandle(Preferences.getString(context, "yahoo_session_handle"));
        ((YahooProvider) instance).setGuid(Preferences.getString(context, "yahoo_user_guid"));
        ((YahooProvider) instance).setUserId(Preferences.getString(context, "yahoo_wretch_wid"));
        ((YahooProvider) instance).setForceRefresh(Preferences.isEnabled(context, "yahoo_wretch_digu"));
    }

    /**
     * The setter results are ANDed with &=, which evaluates every write. A failing write does not
     * skip the later ones, and the method returns true only if all seven reported success.
     */
    protected boolean saveToPreferences(Context context, PlurkOAuthBase instance) {
        boolean result = true;
        result &= Preferences.setString(context, "yahoo_access_token", instance.getToken());
        result &= Preferences.setLong(context, "yahoo_expires_in", instance.getExpiresIn());
        result &= Preferences.setString(context, "yahoo_token_secret", instance.getTokenSecret());
        result &= Preferences.setString(context, "yahoo_session_handle",
                                        ((YahooProvider) instance).getSessionHandle());
        result &= Preferences.setString(context, "yahoo_user_guid", ((YahooProvider) instance).getGuid());
        result &= Preferences.setString(context, "yahoo_wretch_wid",
                                        ((YahooProvider) instance).getUserId());
        result &= Preferences.setBoolean(context, "yahoo_wretch_digu",
                                         ((YahooProvider) instance).isForceRefresh());
        return result;
    }

}
