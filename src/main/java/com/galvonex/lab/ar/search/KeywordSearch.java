package com.galvonex.lab.ar.search;

import com.galvonex.lab.ar.map.GeoCoordinate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type KeywordSearch.
 */
public class KeywordSearch extends SearchRequest {

    private static final String tag = KeywordSearch.class.getSimpleName();

    /**
     * Created eagerly. KeywordDialog writes keyword on this shared instance directly.
     */
    static KeywordSearch instance = new KeywordSearch();

    String keyword;

    private KeywordSearch() {
        // Data mode 1 makes parseResponse keep the whole response object, so "keylist" is read
        // from the top level and not through getRootKey.
        setDataMode(1);
    }

    /**
     * Gets the result flag.
     * 
     * @return the result flag
     */
    private int getResultFlag() {
        // The flag is 1 only when there is more than one keyword.
        if (getItemCount() <= 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Gets the item count.
     * 
     * @return the item count
     * @see com.galvonex.lab.ar.search.SearchRequest#getItemCount()
     */
    @Override
    protected int getItemCount() {
        JSONArray list = getKeywordList();
        return list == null ? 0 : list.length();
    }

    /**
     * Gets the status code.
     * 
     * @return the status code
     * @see com.galvonex.lab.ar.search.SearchRequest#getStatusCode()
     */
    @Override
    protected int getStatusCode() {
        // Always 1 and never -1, so execute never returns 10006 for this request.
        return 1;
    }

    /**
     * Gets the result code.
     * 
     * @return the result code
     * @see com.galvonex.lab.ar.search.SearchRequest#getResultCode()
     */
    @Override
    protected int getResultCode() {
        // execute returns 10001 before this point when the list is empty. So exactly one keyword
        // gives 100, which DialogHelper treats as an error. Two or more give 10002.
        int resultCode = 100;
        switch (getResultFlag()) {
            case 1:
                resultCode = 10002;
                break;
        }
        return resultCode;
    }

    /**
     * Gets the keyword list.
     * 
     * @return the keyword list
     */
    public JSONArray getKeywordList() {
        JSONArray array = null;
        try {
            // A missing "keylist" or a null parsed response both end here with null.
            array = getParsedJson().getJSONArray("keylist");
        } catch (Exception e) {}
        return array;
    }

    /**
     * Prepare request.
     * 
     * @param location the GeoCoordinate
     * @see com.galvonex.lab.ar.search.SearchRequest#prepareRequest(com.galvonex.lab.ar.map.GeoCoordinate)
     */
    @Override
    protected void prepareRequest(GeoCoordinate location) {
        final String param = "keyword";
        // The keyword is inserted as it comes, already URL-encoded by SearchTextWatcher: "abc"
        // gives "keyword=abc&q=hint". execute joins it to the base URL with "?" or "&".
        String target = String.format("%s=%s&q=hint", param, keyword);
        setExtraParams(target);
    }

    /**
     * Gets the single instance.
     * 
     * @return the KeywordSearch instance
     */
    public static KeywordSearch getInstance() {
        return KeywordSearch.instance;
    }

    /**
     * Gets the root key.
     * 
     * @return root key of JSON response
     * @see com.galvonex.lab.ar.search.SearchRequest#getRootKey()
     */
    @Override
    protected String getRootKey() {
        return "keylist";
    }

    /**
     * Gets the item.
     * 
     * @param offset the offset
     * @return the item
     * @see com.galvonex.lab.ar.search.SearchRequest#getItem(int)
     */
    @Override
    public JSONObject getItem(int offset) {
        // Always null. Items for this request are read through getKeywordList.
        return null;
    }

}
