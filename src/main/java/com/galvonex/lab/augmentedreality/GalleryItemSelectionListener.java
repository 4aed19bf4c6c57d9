/*
 * Forwards a gallery selection as an item click while pane.resultsEmpty is set, after a dialog
 * reset. In camera mode (searchType 1) it also cancels pending search-service work.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectionListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final SPSearchPane pane;

    GalleryItemSelectionListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        if(pane.resultsEmpty)
            pane.gallery.performItemClick(view, i, l);
        if(pane.searchType == 1)
            pane.searchService.cancelPending();
    }

    @Override
    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
