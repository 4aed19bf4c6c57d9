/*
 * Builds the views of a custom search form on the host pane: a title row for each entry in
 * `items`, and a child view for each field in `sections`, whose layout and listeners are chosen by
 * the field's type string. Prior state is read back on every build from `pane.formData` and from
 * this object's maps (`selectedIndexes`, `optionCache`, `textValues`, `focusedKey`), so views can
 * be rebuilt without losing choices. The listener and task classes receive this adapter and write
 * into the same maps and pane fields. For cascaded picker wheels, `updateWheelChain` refills the
 * wheels after the one that moved and stores the final choice in `QueryParams`.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.CheckItem;
import com.galvonex.lab.ar.model.DateTimeField;
import com.galvonex.lab.ar.model.DbQuery;
import com.galvonex.lab.ar.model.FilterField;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.FormNode;
import com.galvonex.lab.ar.model.InputField;
import com.galvonex.lab.ar.model.LimitItem;
import com.galvonex.lab.ar.model.OptionField;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONArray;

/**
 * 自訂表單的視圖建立器：依欄位種類建立群組標題視圖與各欄位的子項目視圖。
 */
public class CustomFormAdapter {
    /**
     * Host pane, used as the Context for inflating and resource lookup; it also supplies
     * `currentNode`, `formData` and the shared maps and flags that the builders read and write.
     */
    SPCustomPane pane;
    /**
     * 記錄各個下拉選單已選的項目，鍵為下拉選單的名稱，值為選項的索引值。
     */
    Map<String, Integer> selectedIndexes = new HashMap<String, Integer>();
    /**
     * 快取各下拉選單的選項內容，重建視圖時不必重新產生。
     */
    private Map<String, String[]> optionCache = new HashMap<String, String[]>();
    /**
     * 儲存文字字串輸入的變數
     */
    Map<String, String> textValues = new HashMap<String, String>();
    /**
     * 在重建文字欄位時用來標記焦點所在欄位的鍵，初始為空字串
     */
    String focusedKey = "";
    String pendingKey = "";
    /**
     * 每個滾輪各一個的旗標
     */
    ArrayList<Boolean> checkedFlags = new ArrayList<Boolean>();
    Map tagStore = new HashMap<>();

    /**
     * One list per group, holding one map per child field; `createChildView` indexes it as
     * `[groupPosition][childPosition]`.
     */
    private List sections;
    /**
     * One map per group, holding a key and a title; it backs `createItemView` and `getItemCount`.
     */
    private List items;
    /**
     * Container set by the caller through `setContainer` and returned by `getContainer`; no other
     * code here reads it.
     */
    ViewGroup container;

    /**
     * Keeps the given lists by reference, so later changes made by the caller show up in
     * `getItemCount` and in the builders.
     */
    public CustomFormAdapter(SPCustomPane pane, List items, List sections) {
        this.pane = pane;
        this.items = items;
        this.sections = sections;
    }

    /**
     * 依當前滾輪的選擇更新其後的滾輪，最後一個滾輪則寫入查詢參數。
     *
     * @param pickerGroup 滾輪容器
     * @param results     查詢傳回內容
     * @param wheel       當前的滾輪
     * @param uid         鍵
     * @param newValue    新的索引
     * @param wheelQty    滾輪數目
     */
    final void updateWheelChain(ViewGroup pickerGroup, QueryResult results, WheelView wheel, String uid, int newValue, int wheelQty) {
        // 滾輪的tag是它在容器中的索引
        int index = Integer.parseInt(wheel.getTag().toString());
        // If the moved wheel is not the last one, the chain moves forward: the next wheel is
        // refilled, and the call recurses on it until it reaches the last wheel or an empty list.
        // For example, with 3 wheels, moving wheel 0 refills wheel 1, which then refills wheel 2,
        // which stores the result.
        if (index < wheelQty - 1) {
            // 非末梢滾輪：依所選內容更新下一個滾輪
            String[] childValues = results.getFirstChildren(newValue);
            // 建立轉接器
            ArrayWheelAdapter childAdapter = new ArrayWheelAdapter(pane, childValues);
            childAdapter.setTextSize(14);
            // 取得下一個WheelView
            WheelView nextWheel = (WheelView) pickerGroup.getChildAt(index + 1);
            nextWheel.setVisibleItems(5);
            nextWheel.setViewAdapter(childAdapter);
            // 下一個滾輪預設選在項目半數的位置
            nextWheel.setCurrentItem(childValues.length / 2);
            // No children means the chain stops here, and an empty value is stored for `uid`, so
            // the earlier choice does not persist.
            if (childValues.length == 0) {
                QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(uid), uid, "", true);
            } else {
                updateWheelChain(pickerGroup, results, nextWheel, uid, nextWheel.getCurrentItem(), wheelQty);
            }
            // Width checks must wait until the new contents have been laid out, so they are posted
            // rather than run now. Each recursion level posts one adjuster.
            pickerGroup.post(new WheelWidthAdjuster(this, pickerGroup));
        } else if (index == wheelQty - 1) {
            // There is only one wheel: the label comes from its adapter text at `newValue`, and
            // the stored value comes from `getSecondValue` at that wheel's current item.
            if (wheelQty == 1) {
                WheelView focusedWheel = (WheelView) pickerGroup.getChildAt(index);
                int currentItem = focusedWheel.getCurrentItem();
                ArrayWheelAdapter fnAdapter = (ArrayWheelAdapter) focusedWheel.getViewAdapter();
                // A zero from getItemsCount() stores an empty value for uid instead of a looked-up one.
                if (fnAdapter.getItemsCount() == 0) {
                    QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(uid), uid, "", true);
                } else {
                    String fnText = fnAdapter.getItemText(newValue).toString();
                    // The chosen text becomes the pane's search scope name.
                    pane.searchScopeName = String.format("%s", fnText);
                    String fnValue = results.getSecondValue(currentItem);
                    QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(uid), uid, fnValue, true);
                }
            } else {
                // 取得前一個與最後一個WheelView
                WheelView fsPane = (WheelView) pickerGroup.getChildAt(index - 1);
                WheelView fnPane = (WheelView) pickerGroup.getChildAt(index);
                // Only the second-to-last and the last wheel feed the label and the lookup. With 3
                // wheels, wheel 0 contributes nothing here.
                int fsPos = fsPane.getCurrentItem();
                int fnPos = fnPane.getCurrentItem();
                ArrayWheelAdapter fsAdapter = (ArrayWheelAdapter) fsPane.getViewAdapter();
                ArrayWheelAdapter fnAdapter = (ArrayWheelAdapter) fnPane.getViewAdapter();
                if (fnAdapter.getItemsCount() == 0) {
                    QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(uid), uid, "", true);
                } else {
                    String fsText = fsAdapter.getItemText(fsPane.getCurrentItem()).toString();
                    String fnText = fnAdapter.getItemText(newValue).toString();
                    // The label joins the two texts. Texts "North" and "Park" give "North - Park".
                    pane.searchScopeName = String.format("%s - %s", fsText, fnText);
                    // The stored value is looked up from the pair of positions, not from the label
                    // text.
                    String fnValue = results.getSecondChild(fsPos, fnPos);
                    QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(uid), uid, fnValue, true);
                }
            }
        }
    }

    final ViewGroup getContainer() {
        return container;
    }

    public int getItemCount() {
        return items.size();
    }

    // 群組標題視圖：必填欄位以紅字與「*」標示
    public View createItemView(int position) {
        // Layouts and ids are resolved by resource name through `AppUtils.getResourceId`, not
        // through R constants.
        View root = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_search_list_item"), null);
        TextView txtTitle = (TextView) root.findViewById(AppUtils.getResourceId(pane, "id", "cust_name"));
        // `MAP_KEYS[0]` holds the field key, and `MAP_KEYS[1]` holds its display text.
        String[] firstLevel = FormField.MAP_KEYS;
        Map two = (Map) items.get(position);
        String key = (String) two.get(firstLevel[0]);
        String itemText = (String) two.get(firstLevel[1]);
        String shownText = itemText;
        // The field for this key in `currentNode` must be an `AppInfo`, or the cast throws.
        if (((AppInfo) pane.currentNode.getChildByKey(key)).isSelected()) {
            txtTitle.setTextColor(pane.getResources().getColor(AppUtils.getResourceId(pane, "color", "opaque_red")));
            shownText = "*" + itemText;
        }
        txtTitle.setText(shownText);
        // Only the first build records the display text for the key, so later rebuilds never
        // overwrite a value already in `pendingValues`.
        if (!pane.pendingValues.containsKey(key)) {
            pane.pendingValues.put(key, itemText);
        }
        return root;
    }

    // 依欄位種類建立子項目視圖
    public View createChildView(int groupPosition, int childPosition) {
        // The row map carries the field key under `MAP_KEYS[0]` and the type string under
        // `MAP_KEYS[1]`.
        Map wholeFormNode = (Map) ((List) sections.get(groupPosition)).get(childPosition);
        String[] formFields = FormField.MAP_KEYS;
        String key = (String) wholeFormNode.get(formFields[0]);
        String type = (String) wholeFormNode.get(formFields[1]);
        // Each branch below casts this field to the class its type implies, so a field whose class
        // does not match its type string throws a `ClassCastException`.
        FormField curProperty = pane.currentNode.getChildByKey(key);
        // This stays null for an unknown type, and for a datetime field whose title is not "0".
        // That null is returned to the caller.
        View frmContent = null;
        if (type.equals("checkbox")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_checkbox_form"), null);
            ListView chkBoxes = (ListView) frmContent;
            CheckItem checkable = (CheckItem) curProperty;
            chkBoxes.setFooterDividersEnabled(false);
            String[] chkAliases = checkable.getTagList();
            String[] chkValues = checkable.getCodeList();
            int chkLength = chkAliases.length;
            // 依已有的表單資料標記已勾選的項目
            if (!pane.formData.isNull(key)) {
                final JSONArray knownVals = pane.formData.optJSONArray(key);
                String knownVal = null;
                int knownIndex = -1;
                // Each stored value is matched against the code list, and the matching alias is
                // marked true in `pane.attributeMap`.
                if ((knownVals != null) && (knownVals.length() > 0)) {
                    final int invalueLen = knownVals.length();
                    for (int j = 0; j < invalueLen; j++) {
                        knownVal = knownVals.optString(j);
                        // This loop has an empty body and stops at the first matching code or at
                        // `chkLength`. With codes ["a","b","c"], the value "b" gives 1, and the
                        // value "z" gives 3, which is skipped.
                        for (knownIndex = 0; knownIndex < chkLength && !chkValues[knownIndex].equals(knownVal); knownIndex++) ;
                        if (knownIndex < chkLength) {
                            pane.attributeMap.put(chkAliases[knownIndex], true);
                        }
                    }
                }
            }

            // 建立勾選清單的項目資料
            final List optionRows = new ArrayList<>();
            // One row per alias: the row's position as a string goes under the key slot, and the
            // alias goes under the text slot that the adapter binds to `checkbox_name`.
            for (int i = 0; i < chkLength; i++) {
                HashMap map = new HashMap<>();
                map.put(formFields[0], String.valueOf(i));
                map.put(formFields[1], chkAliases[i]);
                optionRows.add(map);
            }
            final CheckableListAdapter adpOptCondition = new CheckableListAdapter(this, pane, optionRows,
                    AppUtils.getResourceId(pane, "layout", "cust_checkbox_item"),
                    new String[]{formFields[1]}, new int[]{AppUtils.getResourceId(pane, "id", "checkbox_name")});
            chkBoxes.setAdapter(adpOptCondition);
            // The click listener gets the alias array so it can map a clicked position back to its
            // alias.
            chkBoxes.setOnItemClickListener(new CheckboxItemClickListener(this, chkAliases));
        } else if (type.equals("datetime")) {
            DateTimeField dateTimeCont = (DateTimeField) curProperty;
            String performTime = dateTimeCont.getTitle();
            Date now = Calendar.getInstance().getTime();
            // A view is built only when the field's title is "0". Any other title leaves
            // `frmContent` null.
            if (performTime.equals("0")) {
                frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_picker_time"), null);
                checkedFlags.add(false);
                // Both time wheels share this one index into `checkedFlags`.
                final int panePos = checkedFlags.size() - 1;
                final WheelView wvHour = (WheelView) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "hour"));
                NumericWheelAdapter hrAdapter = new NumericWheelAdapter(pane, 0, 23);
                hrAdapter.setTextSize(16);
                wvHour.setViewAdapter(hrAdapter);
                // The current hour is kept as the wheel's tag, not set as its selected item.
                wvHour.setTag(now.getHours());
                final WheelView wvMin = (WheelView) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "mins"));
                // Minutes are shown zero-padded, so 5 reads "05". The minute wheel is cyclic, so
                // scrolling past 59 wraps to 0.
                NumericWheelAdapter mnAdapter = new NumericWheelAdapter(pane, 0, 59, "%02d");
                mnAdapter.setTextSize(16);
                wvMin.setViewAdapter(mnAdapter);
                wvMin.setCyclic(true);
                wvMin.setTag(now.getMinutes());
                // A single changing listener and a single scrolling listener are shared by both
                // wheels, and each holds both adapters, both wheels and the key.
                DateWheelListener hmListener = new DateWheelListener(this, panePos, hrAdapter, wvHour, mnAdapter, wvMin, key);
                wvHour.addChangingListener(hmListener);
                wvMin.addChangingListener(hmListener);
                DateWheelScrollListener matchMotion = new DateWheelScrollListener(this, panePos, hrAdapter, wvHour, mnAdapter, wvMin, key);
                wvHour.addScrollingListener(matchMotion);
                wvMin.addScrollingListener(matchMotion);
                // The cast requires that the wheels sit in a LinearLayout. Each wheel is sized to
                // 140dp square with a 4dp right margin.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) wvHour.getLayoutParams();
                lp1.width = CommonUtils.dpToPx(140.0F);
                lp1.height = CommonUtils.dpToPx(140.0F);
                lp1.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
                lp1.gravity = Gravity.CENTER_VERTICAL;
                wvHour.setLayoutParams(lp1);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) wvMin.getLayoutParams();
                lp2.width = CommonUtils.dpToPx(140.0F);
                lp2.height = CommonUtils.dpToPx(140.0F);
                lp2.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
                lp2.gravity = Gravity.CENTER_VERTICAL;
                wvMin.setLayoutParams(lp2);
            }
        } else if (type.equals("picker")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_picker_form"), null);
            ViewGroup llyPickerGroup = (ViewGroup) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_picker_group"));
            PlaceDao placeLevels = new PlaceDao(pane);
            DbQuery placeQuery = (DbQuery) curProperty;
            // One cascaded query fetches all levels at once, and every wheel's listeners share its
            // result.
            QueryResult nestedResult = placeLevels.queryCascade(placeQuery.getIdCount(), placeQuery.getAllParts(), 0, placeQuery.getKeys());
            int idCount = placeQuery.getIdCount();
            // One wheel per id level. Each wheel appends its own flag to `checkedFlags`, so
            // `wheelPos` indexes the whole list, not just this field's wheels.
            for (int i = 0; i < idCount; i++) {
                checkedFlags.add(false);
                int wheelPos = checkedFlags.size() - 1;
                WheelView wheel = (WheelView) View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_picker_view"), null);
                // 只有第一個滾輪預先設定選項
                if (i == 0) {
                    String[] rootComparedChildren = nestedResult.getFirstValues();
                    ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter(pane, rootComparedChildren);
                    wheelAdapter.setTextSize(16);
                    wheel.setVisibleItems(5);
                    wheel.setViewAdapter(wheelAdapter);
                }
                // `updateWheelChain` parses this tag as the wheel's index within the group, so the
                // tag must match the order of `addView`.
                wheel.setTag(i);
                final int poiTotalCount = idCount;
                wheel.addChangingListener(new WheelValueListener(this, wheelPos, llyPickerGroup, nestedResult, key, poiTotalCount));
                wheel.addScrollingListener(new WheelScrollStateListener(this, wheelPos, llyPickerGroup, nestedResult, key, poiTotalCount));
                // 將滾輪加入容器
                llyPickerGroup.addView(wheel);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wheel.getLayoutParams();
                lp.width = CommonUtils.dpToPx(140.0F);
                lp.height = CommonUtils.dpToPx(140.0F);
                lp.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
                lp.gravity = Gravity.CENTER_VERTICAL;
                wheel.setLayoutParams(lp);
            }
        } else if (type.equals("pickernode")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_poi_form"), null);
            FormNode placeNode = (FormNode) curProperty;
            ViewGroup pkrContainer = (ViewGroup) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
            TextView pkrExpression = (TextView) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text"));
            Button pkrTrigger = (Button) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_add_btn"));
            // The container's tag records which node type it holds.
            pkrContainer.setTag("pickernode");
            pkrTrigger.setTag(placeNode.getText());
            int poiTotalCount = placeNode.getPage();
            PaneHierarchyListener pkrContainerSentry = new PaneHierarchyListener(this, pkrContainer);
            // The listener is invoked by hand with a null child, once, on the new, still empty
            // container.
            pkrContainerSentry.onChildViewRemoved(pkrContainer, null);
            // The hint text is formatted with the node's page size and page.
            pkrExpression.setText(String.format(pane.getString(AppUtils.getResourceId(pane, "string", "cust_poi_text")), placeNode.getPageSize(), placeNode.getPage()));
            final PoiSaveTask onSave = new PoiSaveTask(this, key);
            final PoiEditTask onDiscard = new PoiEditTask(this, key);
            // The dialog task is given the save task and the discard task. The click listener
            // launches it with `getPage()` as its count.
            final PickerDialogTask onLaunch = new PickerDialogTask(this, placeNode, key, pkrContainer, onSave, onDiscard);
            pkrTrigger.setOnClickListener(new PickerClickListener(this, pkrContainer, poiTotalCount, placeNode, onLaunch));
        } else if (type.equals("filter")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_filter_spinner"), null);
            Spinner spnFrom = (Spinner) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_filter_from_spinner"));
            Spinner spnTo = (Spinner) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_filter_to_spinner"));
            FilterField filterInfo = (FilterField) curProperty;
            // The pair bundles the two field names and both spinners, and it is stored as the row
            // view's tag. The "to" name comes from the field's suffix, not from the key.
            SpinnerPair pkrYearElements = new SpinnerPair();
            pkrYearElements.fromName = key;
            pkrYearElements.toName = filterInfo.getSuffix();
            pkrYearElements.fromSpinner = spnFrom;
            pkrYearElements.toSpinner = spnTo;
            // These derived keys are used for the option cache, the saved indexes, the `formData`
            // lookups and the spinner tags.
            String key1 = key + "from";
            String key2 = key + "to";
            // 選項內容只產生一次，之後從快取取得
            String[] avItems1 = null, avItems2 = null;
            // Only `key1` is checked, because both keys are always cached together in the else
            // branch.
            if (optionCache.containsKey(key1)) {
                avItems1 = optionCache.get(key1);
                avItems2 = optionCache.get(key2);
            } else {
                avItems1 = filterInfo.buildRange(false);
                avItems2 = filterInfo.buildRange(true);
                optionCache.put(key1, avItems1);
                optionCache.put(key2, avItems2);
            }
            frmContent.setTag(pkrYearElements);
            ArrayAdapter adpFrom = new ArrayAdapter(pane, AppUtils.getResourceId(pane, "layout", "cust_spinner_item"), avItems1);
            ArrayAdapter adpTo = new ArrayAdapter(pane, AppUtils.getResourceId(pane, "layout", "cust_spinner_item"), avItems2);
            adpFrom.setDropDownViewResource(AppUtils.getResourceId(pane, "layout", "cust_spinner_dropdown_item"));
            adpTo.setDropDownViewResource(AppUtils.getResourceId(pane, "layout", "cust_spinner_dropdown_item"));
            spnFrom.setAdapter(adpFrom);
            spnTo.setAdapter(adpTo);
            spnFrom.setTag(key1);
            spnTo.setTag(key2);
            // The saved spinner index is applied first, and a value in `formData` then replaces
            // it. For example, a saved index of 2 gives way to the index of the `formData` string.
            if (selectedIndexes.containsKey(key1)) {
                spnFrom.setSelection(selectedIndexes.get(key1));
            }
            if (!pane.formData.isNull(key1)) {
                String timeFrom = pane.formData.optString(key1);
                // The index found for the stored string goes straight to `setSelection`.
                int curIndex = FilterField.indexOf(timeFrom, avItems1);
                spnFrom.setSelection(curIndex);
            }
            if (selectedIndexes.containsKey(key2)) {
                spnTo.setSelection(selectedIndexes.get(key2));
            }
            if (!pane.formData.isNull(key2)) {
                String timeTo = pane.formData.optString(key2);
                int curIndex = FilterField.indexOf(timeTo, avItems2);
                spnTo.setSelection(curIndex);
            }
            spnFrom.setOnItemSelectedListener(new RangeFromSpinnerListener(this));
            spnTo.setOnItemSelectedListener(new RangeToSpinnerListener(this));
        } else if (type.equals("option")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_option_spinner"), null);
            Spinner spnOpt = (Spinner) frmContent
                    .findViewById(AppUtils.getResourceId(pane, "id", "cust_option_spinner"));
            OptionField optionCont = (OptionField) curProperty;
            String[] avOpts = new String[]{};
            if (optionCache.containsKey(key)) {
                avOpts = optionCache.get(key);
            } else {
                avOpts = optionCont.toArray(false);
                // For fields flagged selected, the first option is replaced by the "not required"
                // string before caching, so later builds from the cache show it too.
                if (optionCont.isSelected()) {
                    avOpts[0] = pane.getString(AppUtils.getResourceId(pane, "string", "form_option_not_required_text"));
                }
                optionCache.put(key, avOpts);
            }
            frmContent.setTag(key);
            ArrayAdapter adpOpt = new ArrayAdapter(pane, AppUtils.getResourceId(pane, "layout", "cust_spinner_item"), avOpts);
            adpOpt.setDropDownViewResource(AppUtils.getResourceId(pane, "layout", "cust_spinner_dropdown_item"));
            spnOpt.setAdapter(adpOpt);
            spnOpt.setTag(key);
            if (selectedIndexes.containsKey(key)) {
                spnOpt.setSelection(selectedIndexes.get(key));
            }
            // The same restore order as the filter: the saved index first, then a value from
            // `formData`, which replaces it.
            if (!pane.formData.isNull(key)) {
                String optName = pane.formData.optString(key);
                int curIndex = optionCont.indexOfValue(optName);
                spnOpt.setSelection(curIndex);
            }
            spnOpt.setOnItemSelectedListener(new OptionSpinnerListener(this));
        } else if (type.equals("keyword") || type.equals("description") || type.equals("address")) {
            // Chooses the layout for the text type.
            final int rId = type.equals("keyword") ? AppUtils.getResourceId(pane, "layout", "cust_keyword_form")
                    : (type.equals("description") ? AppUtils.getResourceId(pane, "layout", "cust_description_form")
                    : (type.equals("address") ? AppUtils.getResourceId(pane, "layout", "cust_address_form")
                    : AppUtils.getResourceId(pane, "layout", "cust_keyword_form")));
            frmContent = View.inflate(pane, rId, null);
            EditText edtForm = (EditText) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_text_edit"));
            InputField editCont = (InputField) curProperty;
            // 描述欄位使用多行輸入
            if (type.equals("description")) {
                edtForm.setLines(4);
                edtForm.setSingleLine(false);
            }
            // A positive number caps input length through a `LengthFilter`. Zero or a negative
            // number leaves the input unlimited.
            final int maxLen = editCont.getNumber();
            if (maxLen > 0) {
                edtForm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
            // An enabled flag on the field switches the keyboard to numeric input.
            if (editCont.isEnabled()) {
                edtForm.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            frmContent.setTag(key);
            edtForm.setTag(key);
            // Text typed before a rebuild is restored from `textValues`.
            if (textValues.containsKey(key)) {
                edtForm.setText(textValues.get(key));
            }
            // If this field is the one marked in `focusedKey`, a task is posted for it, which runs
            // after the new view is attached.
            if (focusedKey.equals(key)) {
                edtForm.post(new ClearFocusTask(this, key));
            }
            if (type.equals("address") == true) {
                String address2Show = pane.addressText;
                // An address picked by location is applied only once: a non-empty address goes to
                // the field, to `textValues` and to `QueryParams`, and then the pane's pending
                // address and flag are reset so the next rebuild does not apply it again.
                if (pane.locationSelected) {
                    if (address2Show != null && !address2Show.equals("")) {
                        edtForm.setText(address2Show);
                        textValues.put(key, address2Show);
                        QueryParams.getInstance().setEntry(pane.fieldIndexMap.get(key), key, address2Show, true);
                    }
                    pane.addressText = null;
                    pane.locationSelected = false;
                }
                View progBar = frmContent.findViewById(AppUtils.getResourceId(pane, "id", "progress_bar_small"));
                // The small progress bar stays visible only while the pane has `addressRequired`
                // set.
                if (!pane.addressRequired) {
                    progBar.setVisibility(View.GONE);
                }
                // The address field cannot be typed into and is tinted grey; it is filled only
                // through the locate button or the cover view.
                edtForm.setEnabled(false);
                Drawable background = edtForm.getBackground();
                if (background != null) {
                    background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                final int panePos = groupPosition;
                // The pane records which group holds the address field.
                pane.addressRowIndex = panePos;
                Button locateBtn = (Button) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_locate_btn"));
                locateBtn.setOnClickListener(new LocationPickClickListener(this, panePos, edtForm));
                frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_text_cover")).setOnClickListener(new LocationPickStartListener(this, panePos, edtForm));
            }
            edtForm.setOnFocusChangeListener(new TextFocusListener(this, key));
            edtForm.setOnEditorActionListener(new TextEditorActionListener(this, key));
        } else if (type.equals("picture")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_picture_form"), null);
            final Button btnAdd = (Button) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_pic_btn"));
            Button cmrAdd = (Button) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_cam_btn"));
            TextView txtRemain = (TextView) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_remain"));
            ViewGroup llyImage = (ViewGroup) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "pic_content_group"));
            LimitItem pics = (LimitItem) curProperty;
            // The pane records the group and key prefix of the picture field.
            pane.imageRowIndex = groupPosition;
            pane.photoPrefix = key;
            int picsNumber = (int) pics.getCount();
            Map<String, String> photoDirs = pane.photoUris;
            String photoId = null, photoPath = null;
            Uri photoUri = null;
            File photoFile = null;
            int recordIndex = 0;
            // 顯示仍存在的照片縮圖，檔案已不存在的項目從清單移除
            for (Iterator pathNames = photoDirs.keySet().iterator(); pathNames.hasNext(); ) {
                photoId = (String) pathNames.next();
                photoPath = photoDirs.get(photoId);
                photoUri = Uri.parse(photoPath);
                photoFile = new File(photoUri.getPath());
                if (photoFile.exists()) {
                    View imgContainer = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_picture_item"), null);
                    ImageView imgThumb = (ImageView) imgContainer.findViewById(AppUtils.getResourceId(pane, "id", "pic_item_img"));
                    // The thumbnail path is the photo path with ".jpg" replaced by "_t.jpg", so
                    // ".../a.jpg" becomes ".../a_t.jpg".
                    Bitmap image = BitmapFactory.decodeFile(photoUri.getPath().replace(".jpg", "_t.jpg"));
                    imgThumb.setImageBitmap(image);
                    // The thumbnail container is added before its layout params are read, for the
                    // same reason as the picker wheels.
                    llyImage.addView(imgContainer);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgContainer.getLayoutParams();
                    lp.width = CommonUtils.dpToPx(100.0F);
                    lp.height = CommonUtils.dpToPx(100.0F);
                    lp.setMargins(0, 0, CommonUtils.dpToPx(4.0F), 0);
                    imgContainer.setLayoutParams(lp);
                    imgContainer.setOnClickListener(new PictureClickListener(this, photoUri, photoFile, photoDirs, photoId));
                    ++recordIndex;
                } else {
                    pathNames.remove();
                }
            }
            // The text shows the photos present and the slots left. With 2 of 5, it shows 2 and 3.
            txtRemain.setText(String.format(pane.getString(AppUtils.getResourceId(pane, "string", "cust_remain")), recordIndex, picsNumber - recordIndex));
            // The gallery and camera buttons stay usable only while fewer photos exist than the
            // field's count allows.
            if (recordIndex < picsNumber) {
                btnAdd.setEnabled(true);
                cmrAdd.setEnabled(true);
                btnAdd.setOnClickListener(new GalleryClickListener(this));
                cmrAdd.setOnClickListener(new CameraButtonClickListener(this));
            } else {
                btnAdd.setEnabled(false);
                cmrAdd.setEnabled(false);
            }
        } else if (type.equals("poinode")) {
            frmContent = View.inflate(pane, AppUtils.getResourceId(pane, "layout", "cust_poi_form"), null);
            FilterField poiRef = (FilterField) curProperty;
            ViewGroup poiContainer = (ViewGroup) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_group"));
            TextView poiText = (TextView) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_text"));
            Button poiTrigger = (Button) frmContent.findViewById(AppUtils.getResourceId(pane, "id", "cust_poi_add_btn"));
            poiContainer.setTag("poinode");
            // The field's max value caps how many items the open listener allows, and the hint
            // text shows the min and the max.
            final int poiTotalCount = poiRef.getMaxValue();
            HierarchyChangeListener poiContainerSentry = new HierarchyChangeListener(this, poiContainer);
            // As with the picker node, the listener is invoked by hand once on the empty
            // container.
            poiContainerSentry.onChildViewRemoved(poiContainer, null);
            poiText.setText(String.format(pane.getString(AppUtils.getResourceId(pane, "string", "cust_poi_text")), poiRef.getMinValue(), poiRef.getMaxValue()));
            poiTrigger.setOnClickListener(new OpenPoiListener(this, poiContainer, poiTotalCount, poiRef));
        }
        // Skipped when no view was built, so a null result is returned without a background.
        if (frmContent != null) {
            frmContent.setBackgroundColor(pane.getResources().getColor(AppUtils.getResourceId(pane, "color", "cust_item_bg_color")));
        }
        return frmContent;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
