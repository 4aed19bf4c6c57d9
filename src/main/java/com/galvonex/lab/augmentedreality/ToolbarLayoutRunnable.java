/*
 * Adjusts the toolbar once it has a size. The title is hidden when subService's first child is an
 * IndexedNode, and set to subService's title otherwise. The toolbar is centered when it is
 * narrower than the scroll view. The image of the item at galleryIndex is marked selected. Widths
 * read before layout are zero.
 */
package com.galvonex.lab.augmentedreality;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galvonex.lab.ar.model.IndexedNode;

class ToolbarLayoutRunnable
    implements Runnable
{

    final SPSearchPane pane;

    ToolbarLayoutRunnable(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void run()
    {
        if(pane.subService.getChildAt(0) instanceof IndexedNode)
            pane.titleText.setVisibility(View.GONE);
        else
            pane.titleText.setText(pane.subService.getTitle());
        // Center the toolbar when it is narrower than its scroll container
        if(pane.toolbarGroup.getWidth() < pane.scrollView.getWidth())
        {
            // The toolbar's params must be FrameLayout params.
            FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)pane.toolbarGroup.getLayoutParams();
            layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
            pane.toolbarGroup.setLayoutParams(layoutparams);
        }
        // galleryIndex must be below the child count. The check only guards against an empty
        // toolbar.
        if(pane.toolbarGroup.getChildCount() > 0)
            pane.toolbarGroup.getChildAt(pane.galleryIndex).findViewById(AppUtils.getResourceId(pane, "id", "gallery_img")).setSelected(true);
    }
}
