/*
 * Like ResetSelectionListener: in camera mode it reloads, then sets resultsEmpty so the
 * reselection counts as a click. It skips setSelection when the gallery or its adapter is null.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;

class SelectPositionListener
    implements android.content.DialogInterface.OnClickListener
{

    final SPSearchPane pane;

    SelectPositionListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        if(pane.searchType == 1)
            pane.reloadAll();
        pane.resultsEmpty = true;
        if(pane.gallery != null && pane.gallery.getAdapter() != null)
            pane.gallery.setSelection(pane.galleryIndex, true);
    }
}
