/*
 * Load callback that cancels pending search-service work in camera mode, alike on error and on
 * success. It does nothing in other modes.
 */
package com.galvonex.lab.augmentedreality;

class StateChangeListener
    implements LoadCallback
{

    final SPSearchPane pane;

    StateChangeListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onError()
    {
        if(pane.searchType == 1)
            pane.searchService.cancelPending();
    }

    @Override
    public void onSuccess()
    {
        if(pane.searchType == 1)
            pane.searchService.cancelPending();
    }
}
