/*
 * Holds the sign-in state and callback hooks shared by a social login helper, plus static helpers
 * for OAuth 1.0 signing. Subclasses supply session checks, login, logout, requests and the
 * authenticator through the abstract methods; authenticate asks that authenticator to load a saved
 * token into this object. Four listener slots (login, result, auth status, completion) each have
 * set, clear and notify methods, and every notify does nothing while its slot is null. The static
 * helpers parse and join key-value strings, make random nonces and compute HMAC-SHA1 signatures
 * for the request steps.
 */
package com.galvonex.lab.ar.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.search.SearchBase;
import com.galvonex.lab.ar.search.SearchUi;
import com.galvonex.lab.ar.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class PlurkOAuthBase {

    private String token, tokenSecret;
    private long expiresIn;
    /**
     * Context is held weakly, so getContext returns null once the context has been collected.
     */
    private WeakReference contextRef;
    private LoginCallback loginCallback;
    private AuthCallback resultCallback;
    private StatusCallbacks authListener;
    private TickCallback completeListener;
    /**
     * Profile page URL stored by PlurkProfileCallback after a profile fetch.
     */
    private String pendingUrl;

    public PlurkOAuthBase(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * 62 characters, made up of 10 digits, 26 lowercase and 26 uppercase letters, that
     * randomString draws from.
     */
    private static final char[] ALPHABET = {
        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
        'u', 'v', 'w', 'x', 'y', 'z',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
        'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * Operations each concrete helper supplies; createAuthenticator may return null, which
     * authenticate skips.
     */
    public abstract boolean hasSession();
    public abstract void requestLogin();
    public abstract void requestLogout();
    public abstract boolean needsSignIn();
    public abstract void request(SearchBase searchBase, SearchUi searchUi);
    public abstract void setResultHandler(AuthCallback authCallback);
    public abstract OAuthBase createAuthenticator();
    public abstract void dismissProgress();

    public Context getContext() {
        return (Context)contextRef.get();
    }

    public final void setLoginCallback(LoginCallback listener) {
        loginCallback = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public final void setAuthListener(StatusCallbacks listener) {
        authListener = listener;
    }

    public final void clearAuthListener() {
        authListener = null;
    }

    /**
     * The auth status listener is told by the response handler once the access token is saved, or
     * when a sign-in step fails.
     */
    public final void notifyAuthSuccess() {
        if (authListener != null) {
            authListener.onReady();
        }
    }

    public final void notifyAuthFailure() {
        if (authListener != null) {
            authListener.onFailed();
        }
    }

    public final void setCompleteListener(TickCallback completeListener) {
        this.completeListener = completeListener;
    }

    public final void clearCompleteListener() {
        completeListener = null;
    }

    public final void notifyComplete() {
        if (completeListener != null) {
            completeListener.onTick();
        }
    }

    public final void clearLoginCallback() {
        loginCallback = null;
    }

    /**
     * The response handler notifies the login callback when a post to the timeline succeeds or
     * fails.
     */
    public final void notifyLoginSuccess() {
        if (loginCallback != null) {
            loginCallback.onSuccess();
        }
    }

    public final void notifyLoginFailure() {
        if (loginCallback != null) {
            loginCallback.onFailure();
        }
    }

    public final void setResultCallback(AuthCallback callback) {
        resultCallback = callback;
    }

    public final void clearResultCallback() {
        resultCallback = null;
    }

    /**
     * The result callback gets the raw response text of a profile request, or a failure message.
     */
    public final void notifySuccess(String message) {
        if (resultCallback != null) {
            resultCallback.onSuccess(message);
        }
    }

    public final void notifyFailure(String message) {
        if (resultCallback != null) {
            resultCallback.onError(message);
        }
    }

    /**
     * Points a service URL at the server named by the config key oauth_service_root, e.g.
     * "http://127.0.0.1:8080", keeping its path and query. Without the key the URL is kept.
     */
    public static String serviceUrl(String url) {
        String root = AppUtils.getInstance().getConfig().optString("oauth_service_root");
        return root.length() == 0 ? url : url.replaceFirst("^https?://[^/]+", root);
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    /**
     * Maps dialog ids to dialogs: 2001 gives a spinner for an API call, 2000 gives one for logout,
     * and 2002 gives an alert for a failed request; any other id returns null. Neither spinner can
     * be cancelled by the user.
     */
    public Dialog createDialog(int dialogId) {
        Context context = getContext();
        Dialog retval = null;

        switch(dialogId) {
            case 2001:
                ProgressDialog apiDial = new ProgressDialog(context);
                apiDial.setMessage(context.getString(
                        AppUtils.getResourceId(context,
                        "string", "social_dial_request_api")));
                apiDial.setCancelable(false);
                apiDial.setIndeterminate(true);
                retval = apiDial;
                break;

            case 2000:
                ProgressDialog logoutDial = new ProgressDialog(context);
                logoutDial.setMessage(context.getString(
                        AppUtils.getResourceId(context,
                        "string", "social_dial_request_logout")));
                logoutDial.setCancelable(false);
                logoutDial.setIndeterminate(true);
                retval = logoutDial;
                break;

            case 2002:
                retval = CommonUtils.createAlertDialog(context, null,
                        context.getString(AppUtils.getResourceId(context,
                        "string", "social_dial_request_failed")));
                break;
        }

        return retval;
    }

    /**
     * Has the subclass's authenticator load the saved token state into this object; nothing
     * happens if createAuthenticator returns null.
     */
    public void authenticate() {
        OAuthBase authenticator = createAuthenticator();

        if (authenticator != null) {
            authenticator.loadFromStore(getContext(), this);
        }
    }

    /**
     * Swaps the scheme for http because java.net.URL rejects unknown protocols. For example, a
     * callback URL with the query oauth_token=a&oauth_verifier=b yields those two keys. Values are
     * not URL-decoded, and a malformed URL returns null.
     */
    public static Bundle parseQueryFromUrl(String originUrl, String origin) {
        originUrl = originUrl.replace(origin, "http");
        Bundle retData = null;

        try {
            URL url = new URL(originUrl);
            String query = url.getQuery();
            retData = PlurkOAuthBase.parseParams(query, "=", "&", false );
        } catch (MalformedURLException ex) {
            // Ignored.
        }

        return retData;
    }

    /**
     * Both separators are regular expressions because String.split is used. Entries without a
     * value, such as 'a' or 'a=', are dropped, and only the first two parts are kept, so 'a=b=c'
     * stores b. A later duplicate key overwrites an earlier one, and null input gives an empty
     * Bundle.
     */
    public static Bundle parseParams(
            String input, String keyValueSeparator, String separator,
            boolean isUrlEncoded) {
        Bundle bundle = new Bundle();

        if (input != null) {
            String[] attrParts = input.split(separator); // Split by sep.
            int len = attrParts.length;

            for (int i = 0; i < len; ++i) {
                // Split by key value separator, the first
                // is key and the second is value.
                String[] keyValuePair = attrParts[i].split(keyValueSeparator);

                if (keyValuePair.length > 1) {
                    String value;
                    String key = keyValuePair[0]; // First is key.

                    if (isUrlEncoded) {
                        value = CommonUtils.urlDecode(
                                keyValuePair[1], null); // then value.
                    } else {
                        value = keyValuePair[1];
                    }

                    bundle.putString(key, value);
                }
            }
        }

        return bundle;
    }

    /**
     * Keys are sorted, which gives the parameter order OAuth signing uses; for example, {b:'2',
     * a:'1'} with '=' and '&' gives 'a=1&b=2'. With isUrlEncoded only the values are encoded, not
     * the keys. Null params gives an empty string.
     */
    public static String joinParams(
            Bundle params, String keyValueSeparator, String separator,
            boolean isUrlEncoded) {
        String retval = "";

        if (params != null) {
            StringBuilder buf = new StringBuilder();
            List keys = new ArrayList(params.keySet());
            Collections.sort(keys); // Sort keys in alphabetical order.
            boolean first = true;
            Iterator iterator = keys.iterator();

            while (iterator.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    buf.append(separator);
                }

                String key = (String)iterator.next();
                String value = params.getString(key);
                key += keyValueSeparator;

                if (isUrlEncoded) {
                    key += CommonUtils.urlEncode(value, null);
                } else {
                    key += value;
                }

                buf.append(key);
            }

            retval = buf.toString();
        }

        return retval;
    }

    // Use alphanumeric characters to generate the
    // nonce for the specified length.
    public static final String randomString(int length) {
        // Each character is drawn independently from the 62 in ALPHABET, so randomString(30) gives
        // a 30-character nonce; a length of zero or less gives an empty string.
        StringBuffer buf = new StringBuffer();
        Random random = new Random();
        int alphabetLength = ALPHABET.length;

        for (int i = 0; i < length; ++i) {
            buf.append(ALPHABET[random.nextInt(alphabetLength)]);
        }

        return buf.toString();
    }

    /**
     * Signs the input with the key's bytes and passes the 20-byte digest to
     * CommonUtils.bytesToText for its text form; returns null if the platform lacks HmacSHA1 or
     * rejects the key.
     */
    public static final String hmacSha1(String input, String keyString) {
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(),
                "HmacSHA1");
        String retval;

        try {
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            byte[] rawBytes = mac.doFinal(input.getBytes());
            retval = CommonUtils.bytesToText(rawBytes, 0);
        } catch (NoSuchAlgorithmException e) {
            retval = null;
        } catch (InvalidKeyException e) {
            retval = null;
        }

        return retval;
    }
}
