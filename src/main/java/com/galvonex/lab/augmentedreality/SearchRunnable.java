/*
 * Runs when search data is ready. Outside camera mode it queues a refresh on contentView, which
 * runs after this method. It then tells the pane the data is ready, gives the search service a
 * SearchResult built from the helper's results and search center, and re-clicks the active tab.
 */
package com.galvonex.lab.augmentedreality;

import com.galvonex.lab.ar.data.SearchResult;

class SearchRunnable
    implements Runnable
{

    final SPSearchPane pane;

    SearchRunnable(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void run()
    {
        if(pane.searchType != 1)
            pane.contentView.post(new SearchRefreshRunnable(this));
        pane.onDataReady();
        pane.searchService.setResult(new SearchResult(pane.dataHelper.getResults(), pane.searchCenter.toGeoPoint(), "d", pane.calculateAdapter, pane.calculateAdapter, 10));
        pane.clickActiveTab();
    }
}
