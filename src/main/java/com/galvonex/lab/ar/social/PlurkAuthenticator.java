/*
 * Builds the sets of OAuth 1.0 parameters sent at each stage of the Plurk sign-in and posting, and
 * keeps the resulting access token in preferences. Each build method copies named values already
 * held through getParam into a new Bundle, so callers put a fresh nonce and timestamp before
 * building. loadFromStore and saveAccessToken move the token, its expiry and its secret between
 * preferences and a PlurkOAuthBase, and clearSavedToken resets the same three keys.
 */
package com.galvonex.lab.ar.social;

import android.content.Context;
import android.os.Bundle;

import com.galvonex.lab.ar.prefs.Preferences;

public class PlurkAuthenticator extends OAuthBase {

    private static final String TAG =
            PlurkAuthenticator.class.getSimpleName();

    /**
     * Access-token exchange parameters: the request token and verifier from the callback, without
     * oauth_callback. joinParams sorts keys later, so the insertion order here does not affect the
     * signature.
     */
    protected Bundle buildAccessParams() {
        Bundle retval = new Bundle();
        retval.putString("oauth_consumer_key",
                getParam("oauth_consumer_key"));
        retval.putString("oauth_nonce",
                getParam("oauth_nonce"));
        retval.putString("oauth_signature_method",
                getParam("oauth_signature_method"));
        retval.putString("oauth_timestamp",
                getParam("oauth_timestamp"));
        retval.putString("oauth_token",
                getParam("oauth_token"));
        retval.putString("oauth_verifier",
                getParam("oauth_verifier"));
        retval.putString("oauth_version",
                getParam("oauth_version"));
        return retval;
    }

    /**
     * Resets the three keys that saveAccessToken writes.
     */
    protected void clearSavedToken(Context context) {
        Preferences.setString(
                context, "plurk_access_token", (String) null);
        Preferences.setLong(context, "plurk_expires_in", 0L);
        Preferences.setString(
                context, "plurk_token_secret", (String) null);
    }

    /**
     * Request-token parameters: there is no oauth_token yet, and oauth_callback is overwritten by
     * PlurkRequestStep with its own encoded callback URL.
     */
    protected Bundle buildRequestTokenParams()  {
        Bundle retData = new Bundle();
        retData.putString(
                "oauth_callback",
                getParam("oauth_callback"));
        retData.putString("oauth_consumer_key",
                getParam("oauth_consumer_key"));
        retData.putString("oauth_nonce",
                getParam("oauth_nonce"));
        retData.putString("oauth_signature_method",
                getParam("oauth_signature_method"));
        retData.putString("oauth_timestamp",
                getParam("oauth_timestamp"));
        retData.putString("oauth_version",
                getParam("oauth_version"));
        return retData;
    }

    @Override
    protected void loadFromStore(Context context, PlurkOAuthBase authBase) {
        authBase.setToken(Preferences.getString(
                context, "plurk_access_token"));
        authBase.setExpiresIn(
                Preferences.getLong(
                        context, "plurk_expires_in"));
        authBase.setTokenSecret(Preferences.getString(
                context, "plurk_token_secret"));
    }

    /**
     * Writes all three values even if an earlier write fails; the non-short-circuit &= keeps the
     * result false once any write reports failure.
     */
    protected boolean saveAccessToken(
            Context context, PlurkOAuthBase authBase) {
        boolean success = Preferences.setString(
                context, "plurk_access_token",
                authBase.getToken());
        success &= Preferences.setLong(
                context, "plurk_expires_in",
                authBase.getExpiresIn());
        success &= Preferences.setString(
                context, "plurk_token_secret",
                authBase.getTokenSecret());
        return success;
    }

    /**
     * Parameters for signed API calls, using the access oauth_token with no verifier or callback;
     * the caller adds body fields before signing.
     */
    protected Bundle buildApiParams() {
        Bundle retval = new Bundle();
        retval.putString("oauth_consumer_key",
                getParam("oauth_consumer_key"));
        retval.putString("oauth_nonce",
                getParam("oauth_nonce"));
        retval.putString("oauth_signature_method",
                getParam("oauth_signature_method"));
        retval.putString("oauth_timestamp",
                getParam("oauth_timestamp"));
        retval.putString("oauth_token",
                getParam("oauth_token"));
        retval.putString("oauth_version",
                getParam("oauth_version"));
        return retval;
    }
}
