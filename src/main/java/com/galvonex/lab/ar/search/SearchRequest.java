package com.galvonex.lab.ar.search;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.net.AppListener;
import com.galvonex.lab.ar.net.HttpClient;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class of the requests of various types of searching.
 */
public abstract class SearchRequest extends SearchBase {

    // Log tag and connect / read timeout.
    private static final String tag = SearchRequest.class.getSimpleName();

    /**
     * Both timeouts default to 30000. setTimeouts ignores negative values.
     */
    protected int connectTimeout = 30000;

    protected int readTimeout = 30000;

    protected boolean locationRequired;

    /**
     * This is the shared QueryParams singleton, so every request sees the same parameters.
     */
    protected final QueryParams queryParams = QueryParams.getInstance();

    Context context;

    /**
     * The query cache. A cache key represents a search request, and a value
     * represents the JSON response text which saves time for downloading the same
     * request .
     */
    private Map cache = new HashMap();

    private String locationLabel;

    private GeoCoordinate searchLocation;

    private boolean encodeUrl;

    // Used to build URL and HTTP body for request.
    private String baseUrl;

    private String extraParams;

    private AppListener signer;

    private String encodedParams;

    private boolean postBody;

    /**
     * The last parsed response that had items. It is saved just before a new network fetch
     * replaces it.
     */
    JSONObject previousJson;

    private String previousResponseText;

    private String apiKey;

    private HttpClient client;

    private boolean cacheEnabled = true;

    private String sessionId;

    private Map headers;

    private String httpMethod;

    private boolean useCache;

    private boolean keepResponseText = true;

    /**
     * 0 parses under getRootKey(). Any other value keeps the whole response object.
     */
    private int dataMode = 0;

    /**
     * -1 means no location. updateLocation sets 0 for a device fix, 1 for a stored preference and
     * 2 for the built-in fallback.
     */
    private int locateType = -1;

    private String locationProvider;

    private boolean locationAccurate;

    private float locationAccuracy;

    private boolean checkBounds;

    protected GeoCoordinate location;

    JSONObject parsedJson;

    private JsonFetcher jsonFetcher;

    String responseText;

    /**
     * Parses the response text into parsedJson. If a root key is given and the
     * data mode is 0, the object under the root key is used.
     * 
     * @return False if parsing failed and useCache is not set.
     */
    private boolean parseResponse() {
        // A JSON error, including a missing root key, leaves parsedJson null. With useCache set it
        // still returns true.
        boolean parsed = true;
        try {
            String rootKey = getRootKey();
            if (rootKey != null && dataMode == 0) {
                parsedJson = new JSONObject(responseText).getJSONObject(rootKey);
            } else {
                parsedJson = new JSONObject(responseText);
            }
        } catch (JSONException e) {
            parsedJson = null;
            if (!useCache) {
                parsed = false;
            }
        }
        return parsed;
    }

    /**
     * Sets the connect / read timeout for the request.
     * 
     * @param connectTimeout The connect timeout.
     * @param readTimeout The read timeout.
     */
    protected final void setTimeouts(int connectTimeout, int readTimeout) {
        // A negative argument keeps the current value, so either timeout can be changed alone.
        if (connectTimeout >= 0) {
            this.connectTimeout = connectTimeout;
        }
        if (readTimeout >= 0) {
            this.readTimeout = readTimeout;
        }
    }

    /**
     * Invoked on creating progress dialog.
     * 
     * @param progressDialog the progressDialog
     */
    protected void onProgressDialog(Dialog progressDialog) {}

    /**
     * This method is invoked on creating a progress / response dialog.
     * 
     * @param dialog The dialog instance.
     */
    protected void onAlertDialog(Dialog dialog) {}

    /**
     * Gets the error string resource ID for UI by specified status code.
     * 
     * @param code The error status code.
     * @return The string resource ID.
     */
    public final int getErrorStringId(int code) {
        int stringId = -1;
        // Maps execute status codes to string resources. Unlisted codes go to
        // getDefaultErrorStringId.
        switch (code) {
            case 10001:
                stringId = AppUtils.getResourceId(context, "string", "search_dial_response_no_data");
                break;
            case 10000:
                stringId = AppUtils
                        .getResourceId(context, "string", "search_dial_response_timeout");
                break;
            case 10003:
                stringId = AppUtils
                        .getResourceId(context, "string", "search_dial_response_failed");
                break;
            case 10004:
                stringId = AppUtils.getResourceId(context, "string",
                        "search_dial_response_no_location");
                break;
            case 10007:
                stringId = AppUtils.getResourceId(context, "string",
                        "search_dial_response_restricted");
                break;
            case 10006:
                stringId = AppUtils.getResourceId(context, "string", "search_dial_response_error");
                break;
            default:
                stringId = getDefaultErrorStringId(code);
                break;
        }
        return stringId;
    }

    /**
     * Gets the default string resource ID.
     * 
     * @param code The error status code.
     * @return The string resource ID.
     */
    protected int getDefaultErrorStringId(int code) {
        return AppUtils.getResourceId(context, "string", "search_dial_response_failed");
    }

    /**
     * Get the SearchRequest searching message.
     * 
     * @return The resource Id.
     */
    protected int getRequestMessageId() {
        return AppUtils.getResourceId(context, "string", "search_dial_request");
    }

    /**
     * Gets the base URL of the request.
     * 
     * @return The base URL of this request.
     */
    protected String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Refreshes the location just in seconds before the request made so that it
     * gets best accuracy.
     */
    public final void refreshLocation() {
        // Honours the stored location preference.
        updateLocation(false);
    }

    /**
     * Updates the location of the request search.
     */
    public final void updateLocation(boolean ignorePreference) {
        // Type 1 takes the device fix. Any other type reads stored coordinates unless
        // ignorePreference is set.
        int type = Preferences.getInt(context, "pref_locate_type");
        GeoCoordinate coord = null;
        if (type == 1) {
            locateType = 0;
            Location loc = getDeviceLocation();
            if (loc != null) {
                locationProvider = loc.getProvider();
                locationAccurate = loc.hasAccuracy();
                if (locationAccurate) {
                    locationAccuracy = loc.getAccuracy();
                }
                coord = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());
            }
        } else if (!ignorePreference) {
            // Stored as integer millionths of a degree: 121500000 gives 121.5.
            double lat = Preferences.getInt(context, "pref_locate_lat") / 1000000.0;
            double lng = Preferences.getInt(context, "pref_locate_lng") / 1000000.0;
            // 0,0 stored for both counts as no preference.
            if ((lat != 0.0) || (lng != 0.0)) {
                locateType = 1;
                coord = new GeoCoordinate(lat, lng);
            }
        }
        if (coord == null) {
            // The fixed fallback coordinate is used only once AppUtils is initialised. Otherwise
            // coord stays null.
            if (AppUtils.isInitialized()) {
                locateType = 2;
                coord = new GeoCoordinate(25.046478, 121.518355);
            }
        }
        // When location is not required, the current location is kept, but locateType and the
        // provider fields are still updated.
        this.location = (locationRequired ? coord : this.location);
    }

    /**
     * Whether request needs location or not.
     * 
     * @param required A boolean value to determine whether location is required.
     */
    public final void setLocationRequired(boolean required) {
        this.locationRequired = required;
    }

    /**
     * Gets user's location from devices. By overriding this method by subclass,
     * you can set the location you want.
     * 
     * @return The device location.
     */
    public Location getDeviceLocation() {
        return AppUtils.getLocation();
    }

    /**
     * Sets the search location and its label.
     * 
     * @param location the GeoCoordinate
     * @param label the location label
     */
    public final void setSearchLocation(GeoCoordinate location, String label) {
        if (location == null) {
            // Clearing the search location also resets locateType to -1.
            locateType = -1;
            locationLabel = null;
            searchLocation = null;
        } else {
            locationLabel = label;
            searchLocation = location;
        }
    }

    /**
     * Gets the search location.
     * 
     * @return the search location
     */
    public final GeoCoordinate getSearchLocation() {
        return searchLocation;
    }

    /**
     * Sets the session id.
     * 
     * @param sessionId the sessionId
     */
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Whether current request has search location or not.
     * 
     * @return True if current request has an search location.
     */
    public final boolean hasSearchLocation() {
        return searchLocation != null;
    }

    /**
     * Enable URL encoding before this request executes.
     * 
     * @param encodeUrl A boolean value to enable or not the URL encoding before
     *            sending the HTTP request.
     */
    public final void setEncodeUrl(boolean encodeUrl) {
        this.encodeUrl = encodeUrl;
    }

    /**
     * Cleans URL before fetching the response by removing empty query
     * parameters.
     * 
     * @param urlString The URL string of the search service.
     * @return The well formatted URL string.
     * @throws MalformedURLException
     */
    protected String cleanUrl(String urlString) throws MalformedURLException {
        Bundle bundle;
        URL url = new URL(urlString);
        bundle = CommonUtils.parseUrlQuery(urlString, url.getProtocol());
        // Removes parameters with empty values and rebuilds the query from what is left. A URL
        // whose query gives no bundle is returned unchanged.
        if (bundle != null) {
            for (String key : bundle.keySet().toArray(new String[0])) {
                if (bundle.getString(key).length() == 0) {
                    bundle.remove(key);
                }
            }
            urlString = urlString.replace(url.getQuery(), "");
            urlString += CommonUtils.bundleToQuery(bundle, "=", "&", false);
        }
        return urlString;
    }

    public final boolean updateQueryParam(String key, String value) {
        return this.queryParams.updateValue(key, value);
    }

    /** The id of the next free parameter slot. */
    protected final int nextRequestId() {
        return queryParams.getCount();
    }

    protected final void addParam(int id, String key, String value, boolean countOnly) {
        queryParams.setEntry(id, key, value, countOnly);
    }

    protected final void addQuery(String query, boolean addIfMissing, boolean countMissing) {
        queryParams.addFromQuery(query, addIfMissing, countMissing);
    }

    protected final String buildQuery() {
        return queryParams.encodeAll();
    }

    /** Drops the parameters from the slot id on, keeping those before it. */
    protected final void releaseRequest(int id) {
        queryParams.setCount(id);
    }

    protected final String joinRequestIds(int[] ids) {
        return queryParams.encodeIndices(ids);
    }

    protected final String buildPostParams(int from, int to) {
        return queryParams.encodeRange(from, to);
    }

    protected final String buildGetParams(int from, int to) {
        return queryParams.encodeRange(from, to);
    }

    /**
     * Sets the data mode.
     * 
     * @param dataMode the new data mode
     */
    public final void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * Sets whether the location is checked against the supported bounds.
     * 
     * @param fetchData true to check the bounds
     */
    public final void setCheckBounds(boolean fetchData) {
        this.checkBounds = fetchData;
    }

    /**
     * Gets search expected location name.
     * 
     * @return The location name.
     */
    public final String getLocationLabel() {
        return this.locationLabel;
    }

    /**
     * Current user location.
     * 
     * @return The coordinate.
     */
    public final GeoCoordinate getLocation() {
        return this.location;
    }

    /**
     * Sets the location.
     * 
     * @param location the new location
     */
    public final void setLocation(GeoCoordinate location) {
        this.location = location;
    }

    /**
     * Sets the extra request params.
     * 
     * @param content the new extra params
     */
    public final void setExtraParams(String content) {
        this.extraParams = content;
    }

    public void setSigner(AppListener signer) {
        this.signer = signer;
    }

    public final AppListener getSigner() {
        return this.signer;
    }

    /**
     * Sets the encoded params.
     * 
     * @param content the new encoded params
     */
    public void setEncodedParams(String content) {
        this.encodedParams = content;
    }

    /**
     * Gets the encoded params.
     * 
     * @return the encoded params
     */
    public String getEncodedParams() {
        return this.encodedParams;
    }

    /**
     * Gets the http method.
     * 
     * @return the http method
     */
    protected String getHttpMethod() {
        return this.httpMethod;
    }

    /**
     * Enables or disables response caching.
     * 
     * @param enabled enabled or disabled the cache
     */
    public final void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /**
     * Sets the indicator of whether using cache.
     * 
     * @param use whether use cache or not
     */
    public final void setUseCache(boolean use) {
        useCache = use;
    }

    /**
     * Sets the HTTP headers.
     * 
     * @param headers the headers
     */
    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    /**
     * Sets the indicator of whether to keep the response text.
     * 
     * @param keepResponse keep the response text or not
     */
    public final void setKeepResponseText(boolean keepResponse) {
        keepResponseText = keepResponse;
    }

    /**
     * Sets the http method for the request.
     * 
     * @param httpMethod http method to use
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Checks if is indicator of query parameters should be in the post body.
     * 
     * @return whether the indicator is true
     */
    public boolean isPostBody() {
        return postBody;
    }

    /**
     * Checks if the query parameters should be in the post body or not.
     * 
     * @param postBody set the indicator
     */
    public void setPostBody(boolean postBody) {
        this.postBody = postBody;
    }

    /**
     * Sets the execution context of the request search.
     * 
     * @param context The execution context.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gets the execution context of the request search.
     * 
     * @return The execution context.
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Gets the root JSON key of the JSON response or its extra parameter.
     * 
     * @return The JSON root key.
     */
    protected abstract String getRootKey();

    /**
     * Prepare the request before the request is sent out. The prepared parameter
     * can be base URL, query string, HTTP header or HTTP body.
     * 
     * @param location The user's location for the request.
     */
    protected abstract void prepareRequest(GeoCoordinate location);

    /**
     * Checks the status code of the response.
     * 
     * @return The status code of the response.
     */
    protected abstract int getStatusCode();

    /**
     * Gets the result code after we have parsed response.
     * 
     * @return result code as integer
     */
    protected int getResultCode() {
        return -100;
    }

    /**
     * Fetches JSON object.
     * 
     * @param json The request URL.
     * @return The response JSON object.
     */
    public JSONObject fetchJson(String json) {
        if (jsonFetcher != null) {
            return jsonFetcher.fetch(json);
        }
        return null;
    }

    /**
     * Gets the item count of the response. Subclasses implement this method to
     * check if there is data or not.
     * 
     * @return The number of items in the response.
     */
    protected abstract int getItemCount();

    /**
     * Gets the JSONObject by specified offset of the response data. Subclass
     * override this method to let us know on how to get the response data in JSON
     * format.
     * 
     * @param offset The offset index of the data.
     */
    public abstract JSONObject getItem(int offset);

    /**
     * Gets an internal HTTP client.
     * 
     * @return The http client.
     */
    protected HttpClient getClient() {
        if (client == null) {
            client = new HttpClient();
        }
        return client;
    }

    /**
     * Runs the search request.
     * 
     * @return The status of the searching.
     */
    protected int execute() {
        // Refreshes first, so both checks below use a fresh location.
        refreshLocation();
        int statusCode;
        // The null check comes first, so the bounds test below never reads a null location.
        if ((location == null) && (locationRequired)) {
            statusCode = 10004;
        } else if ((checkBounds) && (locationRequired)
                && ((location.latitude > 27.0D) || (location.latitude < 18.0D)
                        || (location.longitude > 123.0D) || (location.longitude < 118.0D))) {
            statusCode = 10007;
        } else {
            // Runs before the URL is built, because it sets extraParams and may set encoded
            // params.
            prepareRequest(location);
            String queryUrl = getBaseUrl();
            String extraParams = this.extraParams;
            if (extraParams == null) {
                extraParams = "";
            } else {
                extraParams = (queryUrl.contains("?") ? "&" : "?") + extraParams;
            }
            queryUrl += extraParams;
            if (encodeUrl) {
                try {
                    // A malformed URL is used as it stands.
                    queryUrl = cleanUrl(queryUrl);
                } catch (MalformedURLException ignored) {

                }
            }
            if (getEncodedParams() != null) {
                String encodedParams = getEncodedParams();
                if (getSigner() != null) {
                    // The signer works on a full URL, so the parameters are wrapped in a URL
                    // prefix that is removed again after signing.
                    String urlQuery = "http://foo?" + encodedParams;
                    urlQuery = getSigner().transformUrl(urlQuery);
                    encodedParams = CommonUtils.encodeUrlQuery(urlQuery).replace("http://foo?",
                            "");
                }
                queryUrl += (queryUrl.contains("?") ? "&" : "?") + encodedParams;
                // The whole query is rebuilt after the encoded parameters are added.
                queryUrl = CommonUtils.normalizeUrlQuery(queryUrl);
            }
            // Asked before the cache check. If it returns an object, the network is skipped and
            // this object becomes parsedJson, even on a cache hit.
            JSONObject parsedJson = fetchJson(queryUrl);
            if ((cacheEnabled) && (cache.containsKey(queryUrl))) {
                responseText = ((String)cache.get(queryUrl));
            } else {
                byte[] responseBytes = null;
                // Only on a cache miss, and only if the current response has items, is it kept as
                // the previous one.
                if (this.parsedJson != null && getItemCount() > 0) {
                    previousJson = this.parsedJson;
                    previousResponseText = responseText;
                }
                if (parsedJson == null) {
                    try {
                        responseBytes = fetchBytes(queryUrl);
                    } catch (MalformedURLException e) {} catch (SocketTimeoutException e) {
                        return 10000;
                    } catch (ConnectTimeoutException e) {
                        return 10000;
                    } catch (IOException e) {
                        return mapExceptionToCode(e.getMessage());
                    } catch (Exception e) {

                    }
                    if (responseBytes == null) {
                        return 10003;
                    }
                    // Without keepResponseText, responseText is null and parsedJson is cleared
                    // below. The status and item checks then run on a null response.
                    if (keepResponseText) {
                        try {
                            responseText = new String(responseBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            responseText = new String(responseBytes);
                        } catch (OutOfMemoryError e) {
                            responseText = "";
                            this.parsedJson = null;
                            statusCode = 10005;
                            return statusCode;
                        }
                    } else {
                        responseText = null;
                    }
                } else {
                    responseText = parsedJson.toString();
                }
            }
            if (parsedJson == null) {
                if (!keepResponseText) {
                    this.parsedJson = null;
                } else if (!parseResponse()) {
                    statusCode = 10003;
                    return statusCode;
                }
            } else {
                this.parsedJson = parsedJson;
            }
            // -1 from the subclass gives 10006.
            if (getStatusCode() == -1) {
                statusCode = 10006;
                return statusCode;
            }
            // No items gives 10001 before getResultCode is asked.
            if (getItemCount() == 0) {
                statusCode = 10001;
                return statusCode;
            }
            statusCode = getResultCode();
            // The base getResultCode returns -100, which counts as success, 10002.
            if (statusCode == -100) {
                statusCode = 10002;
            }
            // Only successful responses are cached, and an existing entry is never overwritten.
            if ((statusCode == 10002) && (cacheEnabled)
                    && (!cache.containsKey(queryUrl))) {
                cache.put(queryUrl, responseText);
            }
        }
        return statusCode;
    }

    /**
     * Maps status code.
     * 
     * @param message exception message
     * @return status code
     */
    public int mapExceptionToCode(String message) {
        // Only the exact timeout message gives 10000. Every other message, including the two
        // checked below, gives 10003.
        if (message != null) {
            if (TextUtils.equals(message, "The operation timed out")) {
                return 10000;
            }
            if (TextUtils.equals(message, "Socket is not connected")) {
            } else if (message.contains("Host is unresolved")) {}
        }
        return 10003;
    }

    /**
     * Fetches and returns response data as bytes.
     * 
     * @param url the url
     * @return the byte[]
     * @throws IOException signals that an I/O exception has occurred
     */
    protected byte[] fetchBytes(String url) throws IOException {
        HttpClient client = getClient();
        byte[] responseBytes;

        // Fetches into memory when the text is kept or the cache is off. Otherwise client.download
        // is used with the context.
        if ((this.keepResponseText) || (!useCache)) {
            // For POST, the query parameters are decoded into a form map and sent in the request.
            // The query and every "?" are removed from the URL.
            if ((httpMethod != null) && ("POST".equals(httpMethod.toUpperCase()))) {
                Map m = new HashMap();
                URL aURL = new URL(url);
                Bundle b = CommonUtils.parseUrlQuery(url, aURL.getProtocol());
                if (b != null) {
                    for (String key : b.keySet()) {
                        m.put(key, CommonUtils.urlDecode(b.getString(key)));
                    }
                }
                String url1 = aURL.getQuery() == null ? url : url.replace(aURL.getQuery(), "");
                url1 = url1.replace("?", "");
                return client.post(url1, headers, connectTimeout, readTimeout, m,
                        postBody, null);
            } else {
                return client.get(url, headers, connectTimeout, readTimeout);
            }
        } else {
            responseBytes = client.download(context, url, connectTimeout, readTimeout);
        }
        return responseBytes;
    }

    /**
     * Gets the last response bytes.
     * 
     * @return the last response bytes
     */
    public final byte[] getLastResponseBytes() {
        // client exists only after the first fetch, so call this after a request has run.
        return client.getResponseBytes();
    }

    /**
     * Sets the response text and parses it.
     * 
     * @param text the response string
     * @return the result of parsing the response
     */
    public boolean loadResponse(String text) {
        // Parsed with the current dataMode and root key, as a fetched response would be.
        responseText = text;
        return parseResponse();
    }

    /**
     * Gets the response text.
     * 
     * @return the responseText
     */
    public final String getResponseText() {
        return responseText;
    }

    /**
     * Gets the cache.
     * 
     * @return the cache
     */
    public final Map getCache() {
        return cache;
    }

    /**
     * Gets the parsed json.
     * 
     * @return the parsedJson
     */
    public final JSONObject getParsedJson() {
        return parsedJson;
    }

    /**
     * Clears last response.
     */
    public final void clearResponse() {
        // responseText becomes "" rather than null.
        responseText = "";
        parsedJson = null;
    }

    /**
     * Sets the base url.
     * 
     * @param url the url
     */
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Sets the Api key.
     * 
     * @param apiKey the new api key
     */
    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Gets the Api key.
     * 
     * @return the Api key
     */
    public final String getApiKey() {
        return apiKey;
    }

    /**
     * Gets the sessionId.
     * 
     * @return the session id
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the location type.
     * 
     * @return the location type
     */
    public final int getLocateType() {
        return locateType;
    }

    /**
     * Gets the location provider.
     * 
     * @return the location provider
     */
    public final String getLocationProvider() {
        return locationProvider;
    }

    /**
     * Checks if is the location accurate.
     * 
     * @return true, if is location accurate
     */
    public final boolean isLocationAccurate() {
        return locationAccurate;
    }

    /**
     * Gets the location accuracy.
     * 
     * @return the location accuracy
     */
    public final float getLocationAccuracy() {
        return locationAccuracy;
    }

}
