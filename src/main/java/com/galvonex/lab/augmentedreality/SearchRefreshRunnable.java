/*
 * Posted by SearchRunnable outside camera mode. It refreshes the pane's search with both flags
 * false.
 */
package com.galvonex.lab.augmentedreality;

class SearchRefreshRunnable
    implements Runnable
{

    final SearchRunnable owner;

    SearchRefreshRunnable(SearchRunnable searchrunnable)
    {
        owner = searchrunnable;
    }

    @Override
    public void run()
    {
        SPSearchPane searchPane = owner.pane;
        searchPane.refreshSearch(false, false);
    }
}
