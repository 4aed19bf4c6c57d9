/*
 * Runnable that collects the check boxes from the pane's three option lists into its box arrays
 * and wires their click handlers. Search type boxes get clickListener. Guide type boxes get
 * checkListener only when AppUtils.isLocationUnavailable() is true. Alert boxes get no handler
 * here. When AppUtils.isOfflineOnly() is true, the guide list and three related sections are
 * hidden.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.CheckBox;

class SearchBoxInitTask implements Runnable {
    final SPConfigSearchPane pane;
    final View.OnClickListener clickListener;
    final View.OnClickListener checkListener;

    SearchBoxInitTask(SPConfigSearchPane pane, View.OnClickListener clickListener, View.OnClickListener checkListener) {
        this.pane = pane;
        this.clickListener = clickListener;
        this.checkListener = checkListener;
    }

    @Override
    public void run() {
        int cnt, i;
        View v;
        CheckBox cb;

        // Each box is stored at its row index, so each array must be at least as long as its
        // list's child count.
        cnt = pane.searchTypeList.getChildCount();
        for (i = 0; i < cnt; i++) {
            v = pane.searchTypeList.getChildAt(i);
            cb = (CheckBox) v.findViewById(AppUtils.getResourceId(pane, "id", "config_srch_box"));
            cb.setOnClickListener(clickListener);
            pane.searchTypeBoxes[i] = cb;
        }

        // When this is false, navigationTypeBoxes is left as it was.
        if (AppUtils.isLocationUnavailable()) {
            cnt = pane.guideTypeList.getChildCount();
            for (i = 0; i < cnt; i++) {
                v = pane.guideTypeList.getChildAt(i);
                cb = (CheckBox) v.findViewById(AppUtils.getResourceId(pane, "id", "config_srch_box"));
                cb.setOnClickListener(checkListener);
                pane.navigationTypeBoxes[i] = cb;
            }
        }

        // Alert boxes are only collected, so a click on one just toggles it with the check box's
        // default behaviour.
        cnt = pane.alertHintList.getChildCount();
        for (i = 0; i < cnt; i++) {
            v = pane.alertHintList.getChildAt(i);
            cb = (CheckBox) v.findViewById(AppUtils.getResourceId(pane, "id", "config_srch_box"));
            pane.resultAlertBoxes[i] = cb;
        }

        if (AppUtils.isOfflineOnly()) {
            pane.guideTypeList.setVisibility(View.GONE);
            pane.findViewById(AppUtils.getResourceId(pane, "id", "guide_title")).setVisibility(View.GONE);
            pane.findViewById(AppUtils.getResourceId(pane, "id", "search_type_title")).setVisibility(View.GONE);
            pane.findViewById(AppUtils.getResourceId(pane, "id", "search_loc_grp")).setVisibility(View.GONE);
        }
    }
}
