/*
 * Posted onto the result list after a favorites lookup, it runs onDialogDone on the pane behind
 * ResultDialogOkListener.
 */
package com.galvonex.lab.augmentedreality;

class FavoriteRefreshRunnable
    implements Runnable
{

    final ResultDialogOkListener owner;

    FavoriteRefreshRunnable(ResultDialogOkListener resultdialogoklistener)
    {
        owner = resultdialogoklistener;
    }

    @Override
    public void run()
    {
        owner.owner.onDialogDone();
    }
}
