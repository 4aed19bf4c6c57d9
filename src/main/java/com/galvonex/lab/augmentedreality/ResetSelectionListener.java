/*
 * Dialog button handler. In camera mode it reloads the pane. Setting resultsEmpty makes the
 * reselection at galleryIndex arrive as an item click without a scroll post.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class ResetSelectionListener
    implements android.content.DialogInterface.OnClickListener
{

    final SPSearchPane pane;

    ResetSelectionListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        if(pane.searchType == 1)
            pane.reloadAll();
        pane.resultsEmpty = true;
        pane.gallery.setSelection(pane.galleryIndex, true);
    }
}
