/*
 * Click on one toolbar item, built with its position and menu node. In camera mode it cancels
 * pending search-service work. It then acts only when the position differs from galleryIndex or
 * the config flag search_again_with_same_click is true. It records the position in toolbarGroup's
 * tag, the title, and for "search" nodes the labels of the first child, then opens dialog 1,
 * resetting the list first in camera mode.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

import com.galvonex.lab.ar.model.ExtraParamItem;
import com.galvonex.lab.ar.model.MenuNode;

class ShowResultDialogListener
    implements android.view.View.OnClickListener
{

    final MenuNode item;
    final SPSearchPane pane;
    final int position;

    ShowResultDialogListener(SPSearchPane searchPane, int i, MenuNode menuItem)
    {
        pane = searchPane;
        position = i;
        item = menuItem;
    }

    @Override
    public void onClick(View view)
    {
        if(pane.searchType == 1)
            pane.searchService.cancelPending();
        if(position != pane.galleryIndex || AppUtils.getInstance().getConfig().optBoolean("search_again_with_same_click"))
        {
            // ResultDialogOkListener parses this tag back into the item index.
            pane.toolbarGroup.setTag(Integer.valueOf(position));
            pane.locationName = item.getTitle();
            if(item.getNodeType().equals("search"))
            {
                // The first child of a "search" node must be an ExtraParamItem.
                ExtraParamItem extra = (ExtraParamItem)item.getChildAt(0);
                pane.pendingLabel = extra.getText();
                pane.scopeLabel = extra.getCaption();
            }
            if(pane.searchType == 1)
            {
                pane.resetList();
                pane.showDialog(1);
            } else
            {
                pane.showDialog(1);
            }
        }
    }
}
