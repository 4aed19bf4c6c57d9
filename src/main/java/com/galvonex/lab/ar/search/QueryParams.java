package com.galvonex.lab.ar.search;

import android.os.Bundle;

import com.galvonex.lab.ar.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of query parameters. This is a singleton.
 */
public class QueryParams {
    // Log tag and singleton instance.
    private static final String tag = QueryParams.class.getSimpleName();
    /**
     * parseQuery splits on this and encodeRangeSeparated joins with it, so the two must stay
     * equal. String.split reads it as a regular expression, and none of its characters are special
     * there.
     */
    private static String separator = "&##&";
    /**
     * Created on the first getInstance call. Every SearchRequest takes its queryParams from
     * getInstance, so all requests share this one list.
     */
    private static QueryParams instance = null;

    /**
     * Holds Param entries. clear only resets count, so entries at or past count stay stored and
     * setEntry overwrites them in place.
     */
    private ArrayList params = new ArrayList();
    /**
     * Next sequence id to hand out. It only grows and is never reset, not even by clear.
     */
    private int sequence;
    /**
     * Logical number of parameters. It can be smaller than params.size(), for example after clear.
     */
    private int count;

    /**
     * Gets an single instance of QueryParams.
     */
    public static QueryParams getInstance() {
        if (instance == null) {
            instance = new QueryParams();
        }
        return instance;
    }

    private QueryParams() {}

    /**
     * Adds parameters parsed from a URL query. Parameters whose key already
     * exists get their value updated. The addIfMissing parameter is used to
     * determine if a new parameter is appended when the key does not exist yet.
     * 
     * @param query The URL query parameter to parse.
     * @param addIfMissing True to add new parameter if the key doesn't exists,
     *            false to ignore.
     * @param countMissing Passed to setEntry for every appended parameter; true
     *            leaves the count unchanged.
     * @return The number of new parameters to append.
     */
    public int addFromQuery(String query, boolean addIfMissing, boolean countMissing) {
        // Counts only the appended entries. Keys that already exist are updated in place and are
        // not counted.
        int newParams = 0;
        if (query != null) {
            Bundle bundle = CommonUtils.parseBundle(query, "=", "&", true);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    String value = bundle.getString(key);
                    // updateValue searches the entries below count, and new keys go in at count.
                    // Example: counted keys a, b and query "a=1&c=2" update a, append c and
                    // return 1.
                    if (!updateValue(key, value) && addIfMissing) {
                        setEntry(countMissing ? count + newParams : count, key, value, countMissing);
                        newParams++;
                    }
                }
            }
        }
        return newParams;
    }

    /**
     * Gets the value of specified key. If there is no parameter yet, just return
     * null.
     * 
     * @param key The key to lookup.
     * @return The mapped value for the key.
     */
    public String getValue(String key) {
        String value = null;
        // Reads every stored entry, not only those below count. With duplicate keys the later
        // entry wins: [q=x, q=y] gives "y". An unknown key gives null.
        if (params.size() > 0) {
            int index = params.size() - 1;
            Map map = toMap(0, index);
            value = (String)map.get(key);
        }
        return value;
    }

    /**
     * Exports specified parameter indices to URL encoded format.
     * 
     * @param indices The array of indices of parameters.
     * @return The URL encoded string.
     * @see QueryParams#encodeRange(int, int)
     */
    public String encodeIndices(int[] indices) {
        // Every index must be below params.size(), or ArrayList.get throws.
        return encodeSelected("&", "UTF-8", indices);
    }

    /**
     * Converts parameters to the map. This method just a convenience version of
     * the toMapSkipEmpty method.
     * 
     * @param startAt The start offset of parameters.
     * @param endAt The end offset of parameters.
     * @return The converted map of parameters.
     * @see QueryParams#toMapSkipEmpty(int, int, boolean)
     */
    public Map toMap(int startAt, int endAt) {
        return toMapSkipEmpty(startAt, endAt, false);
    }

    /**
     * Converts parameters to the map. If skipEmpty is true, empty entries will be
     * skipped.
     * 
     * @param startAt The start offset of parameters.
     * @param endAt The end offset of parameters.
     * @param skipEmpty True to skip empty entries, false to add it to the map, too.
     * @return The converted map of parameters.
     */
    public Map toMapSkipEmpty(int startAt, int endAt, boolean skipEmpty) {
        // LinkedHashMap keeps the entries in list order. A repeated key keeps its first position
        // but takes the last value.
        Map map = new LinkedHashMap();
        int size = params.size();
        // endAt is inclusive. Indices at or past size are skipped silently, but startAt must not
        // be negative.
        for (int index = startAt; index < endAt + 1; index++) {
            if (index < size) {
                Param param = (Param)params.get(index);
                String value = param.value;
                // With skipEmpty, both null and "" values are left out.
                if (!skipEmpty || (value != null && !value.equals(""))) {
                    map.put(param.key, param.value);
                }
            }
        }
        return map;
    }

    /**
     * Appends a new parameter.
     * 
     * @param key The key of the parameter.
     * @param value The value of the parameter.
     * @return The index of the parameter.
     */
    private int append(String key, String value) {
        int lastIndex = params.size();
        // The first entry has no predecessor and gets previous = -1.
        int previousId = -1;
        if (!params.isEmpty()) {
            Param previousParam = (Param)params.get(lastIndex - 1);
            previousId = previousParam.sequence;
        }
        // previous links to the sequence id of the entry before. Each append takes a fresh
        // sequence id.
        params.add(new Param(previousId, sequence++, key, value));
        return lastIndex;
    }

    /**
     * Sets the index of the number of parameters.
     * 
     * @param count The index of the parameter.
     */
    public void setCount(int count) {
        // Not checked against params.size(), so it can point past the stored entries.
        this.count = count;
    }

    /**
     * Sets an entry with key-value pair. It is either append or add.
     * 
     * @param index The index of the parameter.
     * @param key The key of the parameter.
     * @param value The value of the parameter.
     * @param countOnly True to leave the count and the sequence id unchanged.
     */
    public void setEntry(int index, String key, String value, boolean countOnly) {
        // index == size appends and index < size overwrites. An index greater than size changes
        // nothing.
        int lastIndex = params.size();
        if (index == lastIndex) {
            // append returns the new entry's index, so a counted append sets count to size + 1.
            // Example: 3 stored entries give index 3 and count 4.
            int newCount = append(key, value) + (countOnly ? 0 : 1);
            if (!countOnly) {
                count = newCount;
            }
        } else if (index < lastIndex) {
            Param param = (Param)params.get(index);
            param.key = key;
            param.value = value;
            // Entry 0 keeps whatever previous it already had.
            if (index > 0) {
                Param prev = (Param)params.get(index - 1);
                int previousId = prev.sequence;
                param.previous = previousId;
            }
            // With countOnly the entry keeps its old sequence id, and count stays the same even if
            // index is at or past it.
            if (!countOnly) {
                param.sequence = sequence++;
                count = index + 1;
            }
        }
    }

    /**
     * Updates the value of specified parameter key.
     * 
     * @param key The key of the parameter.
     * @param value The value of the parameter.
     * @return True if a parameter with the key exists.
     */
    public boolean updateValue(String key, String value) {
        // Only the first counted entry with a matching key is changed. count and the sequence ids
        // stay the same.
        boolean updated = false;
        int lastIndex = count;
        for (int i = 0; i < lastIndex; i++) {
            Param param = (Param)params.get(i);
            if (param.key.equals(key)) {
                param.value = value;
                updated = true;
                break;
            }
        }
        return updated;
    }

    /**
     * Gets the index of the number of parameters.
     * 
     * @return The number of the parameter.
     */
    public int getCount() {
        return count;
    }

    /**
     * Exports specified parameters to the URL query format.
     * 
     * @param start The offset to start.
     * @param end The offset to end.
     * @return The URL encoded string of the parameters.
     * @see QueryParams#encodeIndices(int[])
     */
    public String encodeRange(int start, int end) {
        return encodeRangeWith("&", "UTF-8", start, end);
    }

    /**
     * Parses specified query parameters separated by the separator string.
     * 
     * @param query The query parameters to parse.
     * @see QueryParams#addFromQuery(String, boolean, boolean)
     */
    public void parseQuery(String query) {
        // clear sets count to 0, so the entries are rewritten from index 0 onward. Entries past
        // the new count stay stored.
        clear();
        if (query.length() > 0) {
            String[] pairs = query.split(separator);
            for (String pair : pairs) {
                // "a=1&##&b" gives a=1 and b="". For "a=1=2" only "1" is kept, because the text
                // after the second '=' is dropped.
                String[] keyValue = pair.split("=");
                String key = keyValue[0];
                String value = keyValue.length < 2 ? "" : keyValue[1];
                setEntry(count, key, value, false);
            }
        }
    }

    /**
     * Exports specified parameters to the URL query format.
     * 
     * @param start The offset to start.
     * @param end The offset to end.
     * @return The organized string of the parameters.
     * @see QueryParams#encodeIndices(int[])
     */
    public String encodeRangeRaw(int start, int end) {
        // A null encoding writes keys and values unencoded. A null value comes out as the text
        // "null".
        return encodeRangeWith("&", null, start, end);
    }

    /**
     * Clears parameters.
     */
    public void clear() {
        // Only the logical count is reset. The stored entries and the sequence counter are kept.
        this.count = 0;
    }

    /**
     * Exports all parameters to the URL query format.
     * 
     * @return The URL encoded string of the parameters.
     */
    public String encodeAll() {
        // With count 0 this is encodeRange(0, -1), which gives an empty index array and returns
        // "".
        return encodeRange(0, count - 1);
    }

    /**
     * Exports specified parameters to the separated format.
     * 
     * @param start The offset to start.
     * @param end The offset to end.
     * @return The organized string of the parameters.
     */
    public String encodeRangeSeparated(int start, int end) {
        // An empty encoding name also means no URL encoding.
        return encodeRangeWith(separator, "", start, end);
    }

    private String encodeRangeWith(String joinWith, String urlEncoding, int start, int end) {
        // end is inclusive: start 2 and end 4 give [2, 3, 4]. end = start - 1 gives an empty
        // array. Anything lower makes the array size negative and throws.
        int[] indices = new int[end - start + 1];
        for (int i = start, j = 0; i < end + 1; i++, j++) {
            indices[j] = i;
        }
        return encodeSelected(joinWith, urlEncoding, indices);
    }

    private String encodeSelected(String joinWith, String urlEncoding, int[] indices) {
        StringBuilder sb = new StringBuilder();
        for (int index : indices) {
            Param param = (Param)params.get(index);
            if (param != null) {
                // The joiner goes only between entries, never before the first one.
                if (sb.length() > 0) {
                    sb.append(joinWith);
                }
                // Keys are never encoded. Only values are, and only when an encoding name is
                // given.
                if (urlEncoding == null || urlEncoding.length() == 0) {
                    sb.append(param.key + "=" + param.value);
                } else {
                    String value = param.value;
                    // When encoding, a null value becomes "", so the pair is written as "key=".
                    if (value == null) {
                        value = "";
                    }
                    try {
                        value = URLEncoder.encode(value, urlEncoding);
                    } catch (UnsupportedEncodingException ignored) {

                    }
                    sb.append(param.key + "=" + value);
                }
            }
        }
        return sb.toString();
    }
}
