/*
 * Describes one Yahoo HTTP call for the SearchRequest machinery. YahooRequestTask sets url,
 * method, Authorization header, form params and body on the shared INSTANCE, and they are read
 * when the request runs. fetchBytes sends the call with a JSON Accept header. getResultCode turns
 * the HTTP status and parsed body into codes that getDefaultErrorStringId maps to messages. A
 * successful profile response's wid is kept for parseResponseJson.
 */
package com.galvonex.lab.ar.social;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.search.SearchRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YahooSocialRequest extends SearchRequest {

    private static final String TAG = YahooSocialRequest.class.getSimpleName();
    String url;
    String authorization;
    String method;
    Map params;
    byte[] body;
    private String userId;

    /**
     * The constructor is private, so this is the only instance and every request shares its
     * fields.
     */
    static YahooSocialRequest INSTANCE = new YahooSocialRequest();

    private YahooSocialRequest() {
        super();
        setUseCache(true);
        setCacheEnabled(false);
        setLocationRequired(false);
    }

    @Override
    protected void prepareRequest(GeoCoordinate location) {
    }

    @Override
    protected String getBaseUrl() {
        return url;
    }

    @Override
    protected String getRootKey() {
        return null;
    }

    @Override
    protected int getStatusCode() {
        return 1;
    }

    /**
     * Codes from getResultCode: 0 duplicate status, 1 bad signature, 2 missing wid, 3 missing
     * message service. Any other code, including 10003, gets the generic failure string.
     */
    @Override
    protected int getDefaultErrorStringId(int errorCode) {
        int errorStringId;
        switch (errorCode) {
            case 0:
                errorStringId = AppUtils.getResourceId(getContext(), "string", "social_status_duplicate");
                break;
            case 1:
                errorStringId = AppUtils.getResourceId(getContext(), "string", "social_incorrect_signature");
                break;
            case 2:
                errorStringId = AppUtils.getResourceId(getContext(), "string", "social_no_wretch_wid");
                break;
            case 3:
                errorStringId = AppUtils.getResourceId(getContext(), "string", "social_no_digu_service");
                break;
            default:
                errorStringId = AppUtils.getResourceId(getContext(), "string", "search_dial_response_failed");
                break;
        }
        return errorStringId;
    }

    @Override
    protected int getResultCode() {
        // Every 200 response keeps -100, whatever its body holds.
        int resultCode = -100;
        int statusCode = getClient().getResponseCode();
        JSONObject responseObject = getParsedJson();
        if (statusCode == 200) {
            if (responseObject != null) {
                // On a 200 profile response the wid is stored, so the body must contain a profile
                // object.
                if (url.startsWith("http://wretch.yahooapis.com/v1/profileService")) {
                    JSONObject profile = responseObject.optJSONObject("profile");
                    userId = profile.optString("wid");
                }
            }
        } else {
            // A non-200 status starts at 10003. If a body was parsed, the URL and method refine it
            // below.
            resultCode = 10003;
            if (responseObject != null) {
                if (url.startsWith("http://wretch.yahooapis.com/v1/profileService")) {
                    resultCode = 2;
                } else if (url.startsWith("http://wretch.yahooapis.com/v1/diguService") && method.equals("GET")) {
                    resultCode = 3;
                } else {
                    String errorCodeStr = responseObject.optString("error");
                    if (errorCodeStr != null) {
                        if (errorCodeStr.equals("Status is a duplicate.")) {
                            resultCode = 0;
                        } else if (errorCodeStr.equals("Incorrect signature")) {
                            resultCode = 1;
                        }
                    }
                }
            }
        }
        return resultCode;
    }

    @Override
    public JSONObject getItem(int index) {
        return null;
    }

    @Override
    protected int getRequestMessageId() {
        return AppUtils.getResourceId(getContext(), "string", "social_dial_loading");
    }

    @Override
    protected int getItemCount() {
        return 1;
    }

    @Override
    protected byte[] fetchBytes(String url) {
        HttpClient client = getClient();
        // The URL passes through PlurkOAuthBase.serviceUrl before sending.
        url = PlurkOAuthBase.serviceUrl(url);
        Map extraHeaders = new HashMap();
        extraHeaders.put("Accept", "application/json");
        if (authorization != null) {
            extraHeaders.put("Authorization", authorization);
        }
        byte[] data;
        if (method.equals("GET")) {
            data = client.get(url, extraHeaders, connectTimeout, readTimeout);
        } else {
            // POST bodies are labelled application/xml, while the Accept header still asks for
            // JSON.
            extraHeaders.put("Content-Type", "application/xml");
            data = client.post(url, extraHeaders, connectTimeout, readTimeout, params, false, body);
        }
        return data;
    }

    /**
     * Returns the wid from the last 200 profile response, or null if none has arrived.
     */
    public String parseResponseJson() {
        return userId;
    }

}
