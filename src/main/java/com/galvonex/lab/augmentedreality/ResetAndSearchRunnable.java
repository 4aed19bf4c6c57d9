/*
 * Reloads all pane content first, then starts the search service, so the service starts on fresh
 * data.
 */
package com.galvonex.lab.augmentedreality;

class ResetAndSearchRunnable
    implements Runnable
{

    final SPSearchPane pane;

    ResetAndSearchRunnable(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void run()
    {
        pane.reloadAll();
        pane.searchService.start();
    }
}
