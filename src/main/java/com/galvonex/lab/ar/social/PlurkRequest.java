/*
 * Adapts the shared search request machinery to single signed calls to Plurk. PlurkRequester fills
 * the one shared INSTANCE with the method, URL, Authorization header and body before each attach,
 * so only one call can be described at a time. fetchBytes sends that header with a form content
 * type to the URL after serviceUrl rewriting. getResultCode turns a non-200 reply's error_text
 * into small codes that getDefaultErrorStringId maps to message resources.
 */
package com.galvonex.lab.ar.social;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.search.SearchRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlurkRequest extends SearchRequest {

    private static final String TAG =
            PlurkRequest.class.getSimpleName();

    /**
     * Shared by every request; the private constructor makes this the only instance.
     */
    static PlurkRequest INSTANCE = new PlurkRequest();

    /**
     * Set by PlurkRequester before each attach; getBaseUrl and fetchBytes read them.
     */
    String url, authHeader;
    Map params;
    byte[] body;

    private PlurkRequest() {
        super();
        setUseCache(true);
        setCacheEnabled(false);
        // These calls need no location.
        setLocationRequired(false);
    }

    @Override
    public JSONObject getItem(int position) {
        return null;
    }

    @Override
    protected void prepareRequest(GeoCoordinate location) {
        // Do nothing.
    }

    @Override
    protected int getRequestMessageId() {
        return AppUtils.getResourceId(
                getContext(), "string", "social_dial_loading");
    }

    @Override
    protected String getBaseUrl() {
        return url;
    }

    @Override
    protected int getStatusCode() {
        return 1;
    }

    /**
     * Any 200 reply gives -100. Otherwise error_text picks the code, so 'Must be friends' gives 3;
     * unrecognised text, or a body that does not parse as JSON, keeps 10003.
     */
    @Override
    protected int getResultCode() {
        int retval = 10003; // Default error code.
        HttpClient client = getClient();

        if (client.getResponseCode() != 200) {
            JSONObject json = getParsedJson();

            if (json != null) {
                String errorText = json.optString("error_text");

                if (errorText != null) {
                    if (errorText.equals("Invalid data")) {
                        retval = 2;
                    } else if (errorText.equals("Must be friends")) {
                        retval = 3;
                    } else if (errorText.equals("Content is empty")) {
                        retval = 4;
                    } else if (errorText.equals("anti-flood-same-content")) {
                        retval = 5;
                    } else if (errorText.equals("anti-flood-spam-domain")) {
                        retval = 6;
                    } else if (errorText.equals("anti-flood-too-many-new")) {
                        retval = 7;
                    }
                }
            }
        } else {
            retval = -100;
        }

        return retval;
    }

    @Override
    protected String getRootKey() {
        return null;
    }

    @Override
    protected int getItemCount() {
        return 1; // We always have one item in response.
    }

    /**
     * Codes 2 to 7 come from getResultCode, and 5 and 10 share the duplicate-status text. Any
     * other code, including 10003 and -100, falls back to the generic response-failed string.
     */
    @Override
    protected int getDefaultErrorStringId(int errorCode) {
        int retval;

        switch (errorCode) {
            case 0:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_invalid_login");
                break;

            case 1:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_requires_login");
                break;

            case 2:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_invalid_data");
                break;

            case 3:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_must_be_friends");
                break;

            case 4:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_content_is_empty");
                break;

            case 5:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_status_duplicate");
                break;

            case 6:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_spam_domain");
                break;

            case 7:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_too_many_new");
                break;

            case 10:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_status_duplicate");
                break;

            case 11:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "social_incorrect_signature");
                break;

            default:
                retval = AppUtils.getResourceId(
                        getContext(), "string", "search_dial_response_failed");
                break;
        }

        return retval;
    }

    /**
     * The headers are both stored with setHeaders and passed to the client. A POST sends params
     * and body; any other method is a GET without them.
     */
    @Override
    protected byte[] fetchBytes(String url) {
        HttpClient client = getClient();
        url = PlurkOAuthBase.serviceUrl(url);
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Authorization", authHeader);
        setHeaders(headers);

        boolean isPost = getHttpMethod().equals("POST");
        byte[] retval = isPost ?
                client.post(url, headers,
                        connectTimeout, readTimeout, params, false, body) :
                client.get(url, headers,
                        connectTimeout, readTimeout);
        return retval;
    }
}
