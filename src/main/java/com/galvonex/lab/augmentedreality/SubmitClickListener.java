/*
 * Handles the submit button of the form pane: a click on a selected view gathers values from the
 * form's widgets, the pane's stored state and the device location into the shared QueryParams
 * singleton and a transactionArgs map, checking required fields as it goes. The field loop stops
 * after the first required field found invalid, and then a message dialog is shown. A valid form
 * either returns selected values to the calling activity, opens a web link built from the encoded
 * parameters, starts a nearby search, or posts a transaction. Entries beyond the fields' own slots
 * in fieldIndexMap are numbered on from searchIndex - 1, and the last index used bounds the
 * transaction request.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.CheckItem;
import com.galvonex.lab.ar.model.DeviceNode;
import com.galvonex.lab.ar.model.FilterField;
import com.galvonex.lab.ar.model.FormNode;
import com.galvonex.lab.ar.model.InputField;
import com.galvonex.lab.ar.model.LinkNode;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.search.TransactionSearch;
import com.galvonex.lab.ar.social.PlurkOAuthBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is the click listener for the submit button on the form UI.
 */
class SubmitClickListener implements View.OnClickListener {
    final SPCustomPane pane;
    /**
     * Values are AppInfo instances. The n-th field found in pendingValues is paired with the table
     * row whose id is 1000 + n, so the iteration order of this map decides which row each field
     * reads.
     */
    final Map fields;
    /**
     * When true, a valid form is returned to the caller through setResult and finish, and no
     * search or transaction is started.
     */
    final boolean returnResult;
    /**
     * Compared with "toolbar", "search" and "transaction" once the form is valid, so it must not
     * be null when returnResult is false.
     */
    final String launchSource;
    /**
     * Used as the search target only when launchSource is "toolbar"; otherwise the pane's current
     * node is searched.
     */
    final MenuNode pendingTarget;

    /**
     * Creates a new listener to launch a search.
     * @param pane the pane containing the form UI
     * @param fields the form fields
     * @param returnResult <code>true</code> to return results immediately to the caller
     * @param launchSource the source that called up the UI (like "search" or "transaction")
     * @param pendingTarget the node searched when launched from the toolbar
     */
    SubmitClickListener(SPCustomPane pane, Map fields, boolean returnResult, String launchSource, MenuNode pendingTarget) {
        this.pane = pane;
        this.fields = fields;
        this.returnResult = returnResult;
        this.launchSource = launchSource;
        this.pendingTarget = pendingTarget;
    }

    @Override
    public void onClick(View v) {
        // The form is only read when the view is selected; an unselected view sets dialog 5206
        // and calls navigateNode(false), which runs the node's sign-in check and then selects the
        // view and clicks it again. Selection is cleared below, so each selected click submits
        // once.
        if (!v.isSelected()) {
            pane.setMenuSource(5206);
            pane.navigateNode(false);
        } else {
            pane.setMenuSource(0);
            v.setSelected(false);
            // When the button carries an edit field as its tag, that field's text is committed to
            // both the table adapter's values and the query parameters before anything else is
            // read.
            Object tag = v.getTag();
            QueryParams params = QueryParams.getInstance();
            // Extra parameters are numbered on from this index.
            int paramIndex = pane.searchIndex - 1;
            if (tag != null) {
                // The tag is an edit field whose own tag holds the parameter name.
                EditText text = (EditText)tag;
                String newValue = text.getText().toString();
                // The key must be present in fieldIndexMap, since its index is unboxed on the next
                // lines.
                String key = text.getTag().toString();

                // Save the value to the form fields map.
                pane.tableAdapter.textValues.put(key, newValue);
                // Save the keyword value in the query parameter map.
                params.setEntry(pane.fieldIndexMap.get(key).intValue(), key, newValue, true);
            }
            // Current parameter values, keyed by name.
            Map transactionArgs = params.toMap(pane.searchIndexBase, paramIndex);
            boolean invalid = false;
            Iterator fieldKeys = fields.keySet().iterator();
            int counter = 0;
            TransactionSearch transactionHelper = TransactionSearch.getInstance();
            transactionHelper.setContext(pane);
            // The location is refreshed before the loop so that "lat.mobile" and "longt.mobile"
            // device fields read it; when it is null, those fields get empty strings.
            transactionHelper.updateLocation(true);
            GeoCoordinate mobileLocation = transactionHelper.getLocation();
            LinkNode linkNode = null;

            while (fieldKeys.hasNext() && !invalid) {
                Object eachField = fields.get(fieldKeys.next());
                AppInfo field = (AppInfo)eachField;
                String type = field.getKey();
                String displayName = field.getText();
                String fieldName = displayName;
                // Only fields listed in pendingValues have a form row. Device and websearch fields
                // are handled in the branches at the end of the loop and do not advance the row
                // counter.
                if (pane.pendingValues.containsKey(fieldName)) {
                    // Read text field values from the form UI.
                    if (type.equals("keyword") || type.equals("description") || type.equals("address")) {
                        InputField textField = (InputField)eachField;
                        TableRow row = (TableRow)pane.searchTable.findViewById(counter + 1000);
                        View cellLayout = row.getChildAt(0);
                        EditText entry = (EditText)cellLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_text_edit"));
                        String inputValue = entry.getText().toString();
                        params.setEntry(pane.fieldIndexMap.get(fieldName).intValue(), fieldName, inputValue, true);
                        transactionArgs.put(fieldName, inputValue);
                    }
                    // Checkbox field values.
                    if (type.equals("checkbox")) {
                        // Clearing the slot first means that a checkbox group with nothing ticked
                        // ends up stored as an empty string. If it is required, this fails the
                        // blank check further down.
                        params.setEntry(pane.fieldIndexMap.get(fieldName).intValue(), fieldName, "", true);  // Wipe old value first.
                        transactionArgs.put(fieldName, "");
                        CheckItem item = (CheckItem)eachField;
                        String[] tagList = item.getTagList();
                        String[] keyList = item.getNameList();
                        String[] codeList = item.getCodeList();
                        int length = tagList.length;
                        ArrayList selected = new ArrayList();
                        for (int i = 0; i < length; i++) {
                            String valueKey = tagList[i];
                            boolean isSelected = pane.attributeMap.containsKey(valueKey) && ((Boolean)pane.attributeMap.get(valueKey)).booleanValue();
                            if (isSelected) {
                                // The key and code are joined by a colon, or the code stands alone
                                // when the key is empty; for example, key "size" with code "L"
                                // gives "size:L", and key "" with code "L" gives "L".
                                selected.add(keyList[i] + (keyList[i].length() == 0? "" : ":") + codeList[i]);
                            }
                        }
                        // Only store the joined value when something is selected.
                        if (selected.size() != 0) {
                            String value = TextUtils.join(CheckItem.CHECKBOX_DELIMITER, selected.toArray());
                            params.setEntry(pane.fieldIndexMap.get(fieldName).intValue(), fieldName, value, true);
                            transactionArgs.put(fieldName, value);
                        }
                    }
                    // Required field: its value must be present and pass the check for its type
                    // before the loop moves on.
                    if (field.isSelected()) {
                        String currentValue = (String)transactionArgs.get(fieldName);
                        // Null means that neither the form nor the query parameters hold a value
                        // under this field name.
                        if (currentValue == null) {
                            invalid = true;
                        } else if (type.equals("picture")) {
                            // Each photo URI whose key contains the field name plus "_" takes the
                            // next extra index and is named with a running number; for example,
                            // field "photo" with two matching keys adds "photo1" and "photo2" at
                            // paramIndex + 1 and + 2, in the key set's iteration order.
                            int usedCount = 0;
                            Set uriKeys = pane.photoUris.keySet();
                            Iterator iterator = uriKeys.iterator();
                            while (iterator.hasNext()) {
                                String key = (String)iterator.next();
                                if (key.contains(fieldName + "_")) {
                                    paramIndex++;
                                    usedCount++;
                                    params.setEntry(paramIndex, fieldName + usedCount, (String)pane.photoUris.get(key), true);
                                }
                            }
                            // Indicate a missing field value.
                            if (usedCount == 0) {
                                invalid = true;
                            }
                        } else if (type.equals("poinode")) {
                            FilterField filterField = (FilterField)field;
                            TableRow row = (TableRow)pane.searchTable.findViewById(counter + 1000);
                            View cellLayout = row.getChildAt(0);
                            ViewGroup locationLayout = (ViewGroup)cellLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
                            int count = locationLayout.getChildCount();

                            // A single child with the id android.R.id.empty is the placeholder
                            // shown when no location has been picked.
                            if (count == 1 && locationLayout.getChildAt(0).getId() == android.R.id.empty) {
                                invalid = true;
                            } else if (count < filterField.getMinValue() || count > filterField.getMaxValue()) {
                                invalid = true;
                            } else {
                                for (int poiCounter = 0; poiCounter < count; poiCounter++) {
                                    View poiLayout = locationLayout.getChildAt(poiCounter);
                                    ViewGroup poiTextArea = (ViewGroup)poiLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text_area"));
                                    Map poiAttributes = (Map)poiTextArea.getTag();
                                    // The POI attributes are part of the parameter map.
                                    Set keySet = poiAttributes.keySet();
                                    Iterator poiIterator = keySet.iterator();
                                    while (poiIterator.hasNext()) {
                                        String subKey = (String)poiIterator.next();
                                        String value = (String)poiAttributes.get(subKey);
                                        // Every attribute of every picked location becomes its own
                                        // extra entry; for example, attribute "name" of the second
                                        // location under field "poi" is stored as "poi2_name".
                                        subKey = fieldName + String.valueOf(poiCounter + 1) + "_" + subKey;
                                        paramIndex++;
                                        params.setEntry(paramIndex, subKey, value, true);
                                    }
                                }
                            }
                        } else if (type.equals("pickernode")) {
                            FormNode filterField = (FormNode)field;
                            TableRow row = (TableRow)pane.searchTable.findViewById(counter + 1000);
                            View cellLayout = row.getChildAt(0);
                            ViewGroup locationLayout = (ViewGroup)cellLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
                            int count = locationLayout.getChildCount();

                            if (count == 1 && locationLayout.getChildAt(0).getId() == android.R.id.empty) {
                                invalid = true;
                            } else if (count < filterField.getPageSize() || count > filterField.getPage()) {
                                invalid = true;
                            } else {
                                ArrayList idValues = new ArrayList();
                                for (int poiCounter = 0; poiCounter < count; poiCounter++) {
                                    View poiLayout = locationLayout.getChildAt(poiCounter);
                                    ViewGroup poiTextArea = (ViewGroup)poiLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text_area"));
                                    Map poiAttributes = (Map)poiTextArea.getTag();
                                    // Only the attribute named by the third entry of
                                    // poiAttributeKeys is taken from each location. The values are
                                    // joined with ";" into the field's own slot, so ids "12" and
                                    // "34" give "12;34".
                                    idValues.add(poiAttributes.get(SPCustomPane.poiAttributeKeys[2]));
                                }
                                // The POI location IDs are part of the parameter map.
                                String joined = TextUtils.join(";", idValues);
                                int valueIndex = pane.fieldIndexMap.get(fieldName).intValue();
                                params.setEntry(valueIndex, fieldName, joined, true);
                            }
                        } else if (type.equals("option")) {
                            // The option field has special wildcard values that aren't allowed.
                            if (currentValue.equals("*")) {
                                invalid = true;
                            }
                        } else if (currentValue.replace(" ", "").length() == 0) {
                            // Check for required UI field with only space values.
                            invalid = true;
                        } else if (type.equals("keyword") && ((InputField)field).isEnabled()) {
                        }

                        if (invalid) {
                            // The mandatory-field message is filled in with the field's display
                            // name; the loop condition then ends the scan at this field.
                            pane.upgradeMessage = String.format(pane.getString(AppUtils.getResourceId(pane, "string", "form_mandatory_message")), field.getDisplayName());
                            pane.showDialog(0);
                        }
                    } else {
                        // Optional fields are collected the same way as required ones, but an
                        // empty selection is never marked invalid.
                        if (type.equals("picture")) {
                            int subIndexCounter = 0;
                            Set uriKeys = pane.photoUris.keySet();
                            Iterator iterator = uriKeys.iterator();
                            while (iterator.hasNext()) {
                                String key = (String)iterator.next();
                                if (key.contains(fieldName + "_")) {
                                    paramIndex++;
                                    subIndexCounter++;
                                    params.setEntry(paramIndex, fieldName + subIndexCounter, (String)pane.photoUris.get(key), true);
                                }
                            }
                        } else if (type.equals("poinode")) {
                            FilterField filterField = (FilterField)field;
                            TableRow row = (TableRow)pane.searchTable.findViewById(counter + 1000);
                            View cellLayout = row.getChildAt(0);
                            ViewGroup locationLayout = (ViewGroup)cellLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
                            int count = locationLayout.getChildCount();
                            // With only the placeholder showing, the field's own slot is set to an
                            // empty string so that no earlier value survives.
                            if (count == 1 && locationLayout.getChildAt(0).getId() == android.R.id.empty) {
                                int valueIndex = pane.fieldIndexMap.get(fieldName).intValue();
                                params.setEntry(valueIndex, fieldName, "", true);
                            } else {
                                for (int poiCounter = 0; poiCounter < count; poiCounter++) {
                                    View poiLayout = locationLayout.getChildAt(poiCounter);
                                    ViewGroup poiTextArea = (ViewGroup)poiLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text_area"));
                                    Map poiAttributes = (Map)poiTextArea.getTag();
                                    // The POI attributes are part of the parameter map.
                                    Set keySet = poiAttributes.keySet();
                                    Iterator poiIterator = keySet.iterator();
                                    while (poiIterator.hasNext()) {
                                        String subKey = (String)poiIterator.next();
                                        String value = (String)poiAttributes.get(subKey);
                                        subKey = fieldName + String.valueOf(poiCounter + 1) + "_" + subKey;
                                        paramIndex++;
                                        params.setEntry(paramIndex, subKey, value, true);
                                    }
                                }
                            }
                        } else if (type.equals("pickernode")) {
                            FormNode filterField = (FormNode)field;
                            TableRow row = (TableRow)pane.searchTable.findViewById(counter + 1000);
                            View cellLayout = row.getChildAt(0);
                            ViewGroup locationLayout = (ViewGroup)cellLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
                            int count = locationLayout.getChildCount();
                            if (count == 1 && locationLayout.getChildAt(0).getId() == android.R.id.empty) {
                                int valueIndex = pane.fieldIndexMap.get(fieldName).intValue();
                                params.setEntry(valueIndex, fieldName, "", true);
                            } else {
                                ArrayList idValues = new ArrayList();
                                for (int poiCounter = 0; poiCounter < count; poiCounter++) {
                                    View poiLayout = locationLayout.getChildAt(poiCounter);
                                    ViewGroup poiTextArea = (ViewGroup)poiLayout.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text_area"));
                                    Map poiAttributes = (Map)poiTextArea.getTag();
                                    idValues.add(poiAttributes.get(SPCustomPane.poiAttributeKeys[2]));
                                }
                                String joined = TextUtils.join(";", idValues);
                                int valueIndex = pane.fieldIndexMap.get(fieldName).intValue();
                                params.setEntry(valueIndex, fieldName, joined, true);
                            }
                        }
                    }

                    // Only fields with a form row advance the counter, so rows stay aligned with
                    // those fields alone.
                    counter++;
                } else if (type.equals("device")) {
                    DeviceNode deviceNode = (DeviceNode)field;
                    String key = deviceNode.getTitle();
                    String value = null;
                    if (key.equals("lat.mobile")) {
                        value = (mobileLocation == null)? "" : String.valueOf(mobileLocation.latitude);
                    } else if (key.equals("longt.mobile")) {
                        value = (mobileLocation == null)? "" : String.valueOf(mobileLocation.longitude);
                    } else if (key.equals("lat.address")) {
                        value = (pane.poiLocation == null)? "" : String.valueOf(pane.poiLocation.latitude);
                    } else if (key.equals("longt.address")) {
                        value = (pane.poiLocation == null)? "" : String.valueOf(pane.poiLocation.longitude);
                    } else if (key.equals("source")) {
                        value = "A";
                    }
                    if (value != null) {
                        params.setEntry(pane.fieldIndexMap.get(fieldName).intValue(), fieldName, value, true);
                        transactionArgs.put(fieldName, value);
                    }
                } else if (type.equals("websearch")) {
                    // If several websearch fields exist, the last one seen decides the link that
                    // is opened after the loop.
                    linkNode = (LinkNode)field;
                }
            }

            // When a field was invalid, nothing further happens here; the message dialog has
            // already been requested.
            if (!invalid) {
                if (returnResult) {
                    Intent replyIntent = new Intent();
                    // For node code 1, each key in poiAttributeKeys is copied from transactionArgs
                    // into the reply extras, null where absent; any other code returns an intent
                    // with no extras.
                    switch (pane.nodeCode) {
                    case 1:
                        int idLength = SPCustomPane.poiAttributeKeys.length;
                        for (int index = 0; index < idLength; index++) {
                            String key = SPCustomPane.poiAttributeKeys[index];
                            String value = (String)transactionArgs.get(key);
                            replyIntent.putExtra(key, value);
                        }
                        break;
                    }
                    pane.setResult(Activity.RESULT_OK, replyIntent);
                    pane.finish();
                } else {
                    float slat, slon;
                    // The "ll" value holds latitude and longitude separated by "*", for example
                    // "25.03*121.56" gives 25.03 and 121.56; the star is escaped because split
                    // takes a regular expression. A value with no "*" throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException.
                    String value = (String)transactionArgs.get("ll");
                    if (value != null) {
                        String[] parts = value.split("\\*");
                        slat = Float.parseFloat(parts[0]);
                        slon = Float.parseFloat(parts[1]);
                        String prefix = pane.searchScopeName;
                        NearbySearch searchHelper = NearbySearch.getInstance();
                        searchHelper.setSearchLocation(new GeoCoordinate(slat, slon), prefix);
                    }
                    // A toolbar launch follows the search branch but searches pendingTarget
                    // instead of the current node.
                    boolean noIcon = launchSource.equals("toolbar");
                    if (linkNode != null) {
                        if (pane.currentNode.getDataSource() == null) {
                        }
                        // The encoded string covers every parameter set so far, including those
                        // added in the loop above.
                        String sessionId = QueryParams.getInstance().encodeAll();
                        String newUrl = linkNode.getCaption();
                        newUrl += (newUrl.contains("?")? "&" : "?") + sessionId;  // Append the query with "?", or "&" after an existing query.
                        Intent intent = new Intent(pane, ((SPApp)pane.getApplication()).getActivityClass(5));
                        intent.putExtra("moreurl", true);
                        intent.putExtra("title", pane.currentNode.getDisplayName());
                        intent.putExtra("url", newUrl);
                        intent.putExtra("toolbar", linkNode.isTypeOne());
                        intent.putExtra("linkout", linkNode.isTypeTwo());
                        pane.startActivity(intent);
                    } else if (launchSource.equals("search") || noIcon) {
                        MenuNode target;
                        MenuNode current = pane.currentNode;
                        NearbySearch searchHelper = NearbySearch.getInstance();
                        // The return value tells whether the current node requires a sign-in.
                        boolean requiresLogin = pane.loadShareInfo(current);
                        String sessionId = searchHelper.getSessionId();
                        int authId = 0;
                        // A request is signed when sign-in is required or a search session already
                        // exists. The pane's current OAuth handler is tried first, and the one
                        // registered for the session ID is used otherwise; with neither, the
                        // headers are cleared.
                        if (requiresLogin || sessionId != null) {
                            // Use the current OAuth backend, or one looked up by the session ID.
                            PlurkOAuthBase oAuth = pane.resolveShareHandler(null);
                            authId = requiresLogin? pane.getCurrentOAuthId() : 0;
                            if (oAuth == null) {
                                String key = sessionId;
                                oAuth = pane.getShareHandler(pane.getOAuthId(key));
                            }
                            oAuth.request(searchHelper, pane.searchManager);
                        } else {
                            searchHelper.setHeaders(null);
                        }
                        // The OAuth id is stored only when sign-in is required; otherwise the
                        // preference is reset to 0.
                        Preferences.setInt(pane, "pref_oauth_id", requiresLogin? authId : 0);
                        if (noIcon) {
                            target = pendingTarget;
                        } else {
                            target = pane.currentNode;
                        }
                        pane.searchManager.setNodeId(target.getId(), target.getImageUrl());
                        // The radius comes from the stored search-range preference, and the amount
                        // passed is 0.
                        searchHelper.setRadiusAndAmount(Preferences.getFloat(pane, "pref_search_range"), 0);  // Set the new range.
                        pane.searchManager.setListener(pane.searchResult);
                        // Enabling location is the last step, after the target node, range and
                        // result listener have all been set.
                        pane.searchManager.enableLocation();
                    } else if (launchSource.equals("transaction")) {
                        MenuNode current = pane.currentNode;
                        boolean requiresLogin = pane.loadShareInfo(current);
                        // The session ID is read before the base address and HTTP method are
                        // replaced with this form's own.
                        String sessionId = transactionHelper.getSessionId();
                        // This form's own address, which another form may have set since.
                        transactionHelper.setBaseUrl(pane.postUrl);
                        transactionHelper.setHttpMethod(pane.postMethod);
                        int authId = 0;
                        // The pane is set as the listener for the transaction helper's results.
                        pane.helper.setListener(pane);
                        if (requiresLogin || sessionId != null) {
                            // Use the current OAuth backend, or one looked up by the session ID.
                            PlurkOAuthBase oAuth = pane.resolveShareHandler(null);
                            authId = requiresLogin? pane.getCurrentOAuthId() : 0;
                            if (oAuth == null) {
                                String key = sessionId;
                                oAuth = pane.getShareHandler(pane.getOAuthId(key));
                            }
                            oAuth.request(transactionHelper, pane.helper);
                        } else {
                            transactionHelper.setHeaders(null);
                        }
                        Preferences.setInt(pane, "pref_oauth_id", requiresLogin? authId : 0);
                        // The "lang" parameter is specified at the end of the parameter list.
                        if (!AppUtils.getInstance().getConfig().optBoolean("search_without_language_param")) {
                            // The language entry takes the next extra index, so it falls inside
                            // the range passed to setIdsAndSearch.
                            paramIndex++;
                            params.setEntry(paramIndex, "lang", AppUtils.systemLocale, true);
                        }
                        // The range from searchIndexBase to paramIndex covers the fields' own
                        // slots and every extra entry added above.
                        pane.helper.setIdsAndSearch(pane.searchIndexBase, paramIndex);
                    }
                }
            }
        }
    }
}
