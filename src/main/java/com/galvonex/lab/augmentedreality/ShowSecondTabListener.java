/*
 * Switches the pane to camera mode (searchType 1). It makes the top bar transparent in the
 * top-down layout and the toggle backgrounds translucent. It hides the list, map, zoom and compass
 * views, then reloads the pane, shows the content view and starts the search service. The page is
 * refreshed when the camera toggle's tag is missing or differs from pane.page. It does not check
 * the previous mode, so a repeat click reloads and starts the service again.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.drawable.Drawable;
import android.view.View;

class ShowSecondTabListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    ShowSecondTabListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        // The bar stays hidden while its background changes and is shown again as the last step.
        if(pane.topDownLayout)
        {
            pane.topBar.setVisibility(View.INVISIBLE);
            pane.topBar.setBackgroundResource(android.R.color.transparent);
        }
        Drawable drawable = pane.listToggle.getBackground();
        // 175 makes the toggles translucent. The list and map tab listeners set 255 again when
        // leaving camera mode.
        drawable.setAlpha(175);
        pane.listToggle.setBackgroundDrawable(drawable);
        drawable = pane.cameraToggle.getBackground();
        drawable.setAlpha(175);
        pane.cameraToggle.setBackgroundDrawable(drawable);
        drawable = pane.mapToggle.getBackground();
        drawable.setAlpha(175);
        pane.mapToggle.setBackgroundDrawable(drawable);
        pane.searchType = 1;
        pane.listToggle.setChecked(false);
        pane.cameraToggle.setChecked(true);
        pane.mapToggle.setChecked(false);
        pane.resultList.setVisibility(View.INVISIBLE);
        pane.mapView.setVisibility(View.INVISIBLE);
        pane.zoomLayout.setVisibility(View.INVISIBLE);
        pane.compassView.setVisibility(View.INVISIBLE);
        int visibility;
        // In the top-down layout the bottom bar is GONE, otherwise VISIBLE.
        if(pane.topDownLayout)
            visibility = View.GONE;
        else
            visibility = View.VISIBLE;
        pane.bottomBar.setVisibility(visibility);
        // Content is reloaded before the content view appears and before the search service
        // starts.
        pane.reloadAll();
        pane.contentView.setVisibility(View.VISIBLE);
        // The other tabs pause the GL view; it resumes with the camera tab.
        pane.searchService.start();
        Object tag = pane.cameraToggle.getTag();
        // Integer.valueOf throws if the tag is not a number string.
        if(tag == null || Integer.valueOf(tag.toString()).intValue() != pane.page)
            pane.updatePage();
        pane.topBar.setVisibility(View.VISIBLE);
    }
}
