/*
 * Re-snapshots the backgrounds of the pane's four fixed buttons, then of each view in the list
 * given at construction, in list order.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

import com.galvonex.lab.ar.util.CommonUtils;

import java.util.List;

/** Runnable for refreshing view background */
class MainPaneViewsRefreshRunnable implements Runnable {
    final SPMainPane pane;
    final List views;

    MainPaneViewsRefreshRunnable(SPMainPane spMainPane, List list) {
        pane = spMainPane;
        views = list;
    }

    public void run() {
        CommonUtils.snapshotBackground(pane, pane.keywordBtn);
        CommonUtils.snapshotBackground(pane, pane.locationBtn);
        CommonUtils.snapshotBackground(pane, pane.configBtn);
        CommonUtils.snapshotBackground(pane, pane.aboutBtn);

        // With an empty list only the four buttons are refreshed, and each entry must be a View
        // because it is cast before use.
        for (int i = 0; i < views.size(); i++) {
            View view = (View) views.get(i);
            CommonUtils.snapshotBackground(pane, view);
        }
    }
}
