/*
 * Switches the pane to map mode (searchType 2). When leaving camera mode it restores the top bar
 * background and opaque toggles, resets the list and stops the search service. It then shows the
 * map, zoom, compass and both bars, hides the list and content views, and refreshes the page when
 * the map view's tag is missing or differs from pane.page.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ShowThirdTabListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    ShowThirdTabListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        if(pane.searchType == 1)
        {
        }
        // Leaving the camera tab restores the opaque toggle backgrounds
        if(pane.searchType == 1)
        {
            // The bar stays hidden while its background changes and is shown again below.
            if(pane.topDownLayout)
            {
                pane.topBar.setVisibility(View.INVISIBLE);
                pane.topBar.setBackgroundResource(AppUtils.getResourceId(pane, "drawable", "cust_title_bg"));
            }
            Drawable drawable = pane.listToggle.getBackground();
            // 255 undoes the 175 alpha set when the camera tab was shown.
            drawable.setAlpha(255);
            pane.listToggle.setBackgroundDrawable(drawable);
            drawable = pane.cameraToggle.getBackground();
            drawable.setAlpha(255);
            pane.cameraToggle.setBackgroundDrawable(drawable);
            drawable = pane.mapToggle.getBackground();
            drawable.setAlpha(255);
            pane.mapToggle.setBackgroundDrawable(drawable);
        }
        // Runs before searchType becomes 2, so the check still sees camera mode.
        if(pane.searchType == 1)
        {
            pane.resetList();
            pane.searchService.stop();
        }
        pane.searchType = 2;
        pane.listToggle.setChecked(false);
        pane.cameraToggle.setChecked(false);
        pane.mapToggle.setChecked(true);
        pane.resultList.setVisibility(View.INVISIBLE);
        pane.contentView.setVisibility(View.INVISIBLE);
        pane.mapView.setVisibility(View.VISIBLE);
        pane.zoomLayout.setVisibility(View.VISIBLE);
        pane.compassView.setVisibility(View.VISIBLE);
        pane.bottomBar.setVisibility(View.VISIBLE);
        pane.topBar.setVisibility(View.VISIBLE);
        Object tag = pane.mapView.getTag();
        // parseInt throws if the tag is not a number string.
        if(tag == null || Integer.parseInt(tag.toString()) != pane.page)
            pane.updatePage();
    }
}
