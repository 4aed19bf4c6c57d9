/*
 * Long-press on a result row: it flips the selected state of the row's name and description views
 * separately. The row must be a RelativeLayout containing srch_name and srch_desc. Returning true
 * marks the long click as consumed.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

class ToggleSelectionListener implements android.widget.AdapterView.OnItemLongClickListener
{
    final SPSearchPane pane;

    ToggleSelectionListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        RelativeLayout layout = (RelativeLayout)view;
        View nameView = layout.findViewById(AppUtils.getResourceId(pane, "id", "srch_name"));
        nameView.setSelected(!nameView.isSelected());
        View descView = layout.findViewById(AppUtils.getResourceId(pane, "id", "srch_desc"));
        descView.setSelected(!descView.isSelected());
        return true;
    }
}
