/*
 * Item click handler for a picker list: the tapped row's keys[0] value becomes the pane's current
 * node id, and then the pane navigates.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class PickerItemClickListener implements AdapterView.OnItemClickListener {
    final SPCustomPane pane;
    final String[] keys;

    PickerItemClickListener(SPCustomPane pane, String[] keys) {
        this.pane = pane;
        this.keys = keys;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int i, long l) {
        // The adapter's items must be string maps, because this cast is unchecked.
        Map<String, String> fi = (Map<String, String>) av.getItemAtPosition(i);
        pane.currentNodeId = fi.get(keys[0]);
        pane.navigateNode(false);
    }
}
