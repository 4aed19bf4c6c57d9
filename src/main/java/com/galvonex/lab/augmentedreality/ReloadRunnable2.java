package com.galvonex.lab.augmentedreality;

class ReloadRunnable2
    implements Runnable
{

    final SearchRunnable owner;

    ReloadRunnable2(SearchRunnable searchrunnable)
    {
        owner = searchrunnable;
    }

    @Override
    public void run()
    {
        SPSearchPane searchPane = owner.pane;
        // Refresh with both flags false; queued by SearchRunnable outside camera mode.
        searchPane.refreshSearch(false, false);
    }
}
