/*
 * Posted by SearchConfirmListener after a favorites lookup, so onDialogDone runs later on the
 * result list's queue.
 */
package com.galvonex.lab.augmentedreality;

class RefreshAfterFavoriteRunnable
    implements Runnable
{

    final SearchConfirmListener owner;

    RefreshAfterFavoriteRunnable(SearchConfirmListener searchconfirmlistener)
    {
        owner = searchconfirmlistener;
    }

    @Override
    public void run()
    {
        owner.pane.onDialogDone();
    }
}
