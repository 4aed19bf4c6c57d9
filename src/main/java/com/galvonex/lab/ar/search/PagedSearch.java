package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for paged search.
 */
public abstract class PagedSearch extends SearchRequest {

    private static final String TAG = PagedSearch.class.getSimpleName();

    /**
     * Evaluated once, when the class is initialised. optString returns "" for a missing key, so
     * both a missing and an empty config value fall back to "count".
     */
    public static final String pageSizeParam = AppUtils.getInstance().getConfig()
            .optString("search_params_page_size").length() == 0 ? "count" : AppUtils
            .getInstance().getConfig().optString("search_params_page_size");

    public static String[] searchKeys;

    protected String pageToken;

    /**
     * Gets the "Result" array of the parsed response.
     * 
     * @return the JSONArray
     */
    public JSONArray getResults() {
        JSONArray array = null;
        try {
            // optJSONArray returns null when "Result" is missing. The catch covers a null parsed
            // response.
            array = getParsedJson().optJSONArray("Result");
        } catch (NullPointerException ignored) {

        }
        return array;
    }

    /**
     * Gets the corresponding JSONObject by specified offset.
     * 
     * @param offset the offset
     * @return the corresponding JSONObject
     * @see com.galvonex.lab.ar.search.SearchRequest#getItem(int)
     */
    @Override
    public JSONObject getItem(int offset) {
        JSONObject item = null;
        try {
            JSONArray results = getResults();
            // optJSONObject returns null when offset is out of range or the element is not an
            // object.
            item = results.optJSONObject(offset);
        } catch (NullPointerException e) {

        }
        return item;
    }

    /**
     * Gets the status code.
     * 
     * @return the status code
     */
    @Override
    public int getStatusCode() {
        int count = 0;
        try {
            // optInt gives 0 when "tR" is missing, so this is -1 only if the response sends -1.
            count = getParsedJson().optInt("tR");
        } catch (NumberFormatException ignored) {

        } catch (NullPointerException ignored) {

        }
        return count;
    }

    /**
     * Gets the item count.
     * 
     * @return the item count
     */
    @Override
    public int getItemCount() {
        try {
            // "tN" is preferred. getInt throws JSONException if it is missing or not numeric, and
            // only then is "tR" tried. Example: {"tR":5} gives 5. A null parsed response returns 0
            // without trying "tR".
            return getParsedJson().getInt("tN");
        } catch (NullPointerException e1) {} catch (NumberFormatException e1) {} catch (JSONException e1) {
            try {
                return getParsedJson().optInt("tR");
            } catch (NumberFormatException e) {

            } catch (NullPointerException e) {

            }
        }
        return 0;
    }

    /**
     * Gets the root key.
     * 
     * @return the root key
     * @see com.galvonex.lab.ar.search.SearchRequest#getRootKey()
     */
    @Override
    protected String getRootKey() {
        // parseResponse uses this only in data mode 0.
        return "ResultSet";
    }
}
