/*
 * Switches the pane to list mode (searchType 0). When leaving camera mode it restores the top bar
 * background in the top-down layout and makes all three toggle backgrounds opaque again. It then
 * resets the list and stops the search service. After that it sets the toggles, hides the map,
 * zoom, compass and content views, and shows the list and both bars. The page is refreshed when
 * the list's tag is missing or differs from pane.page.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ShowFirstTabListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    ShowFirstTabListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        // Leaving the camera tab restores the opaque toggle backgrounds
        if(pane.searchType == 1)
        {
            // The bar stays hidden while its background changes and is shown again near the end.
            if(pane.topDownLayout)
            {
                pane.topBar.setVisibility(View.INVISIBLE);
                pane.topBar.setBackgroundResource(AppUtils.getResourceId(pane, "drawable", "cust_title_bg"));
            }
            Drawable drawable = pane.listToggle.getBackground();
            // 255 is fully opaque, undoing the 175 alpha set by ShowSecondTabListener.
            drawable.setAlpha(255);
            pane.listToggle.setBackgroundDrawable(drawable);
            drawable = pane.cameraToggle.getBackground();
            drawable.setAlpha(255);
            pane.cameraToggle.setBackgroundDrawable(drawable);
            drawable = pane.mapToggle.getBackground();
            drawable.setAlpha(255);
            pane.mapToggle.setBackgroundDrawable(drawable);
        }
        // This must run before searchType is overwritten below, because the check reads the old
        // mode.
        if(pane.searchType == 1)
        {
            pane.resetList();
            pane.searchService.stop();
        }
        pane.searchType = 0;
        pane.listToggle.setChecked(true);
        pane.cameraToggle.setChecked(false);
        pane.mapToggle.setChecked(false);
        pane.mapView.setVisibility(View.INVISIBLE);
        pane.zoomLayout.setVisibility(View.INVISIBLE);
        pane.compassView.setVisibility(View.INVISIBLE);
        pane.contentView.setVisibility(View.INVISIBLE);
        pane.resultList.setVisibility(View.VISIBLE);
        pane.bottomBar.setVisibility(View.VISIBLE);
        pane.topBar.setVisibility(View.VISIBLE);
        Object tag = pane.resultList.getTag();
        // Integer.valueOf throws if the tag is not a number string.
        if(tag == null || Integer.valueOf(tag.toString()).intValue() != pane.page)
            pane.updatePage();
    }
}
