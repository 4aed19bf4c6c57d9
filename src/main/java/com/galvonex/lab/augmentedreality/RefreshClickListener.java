package com.galvonex.lab.augmentedreality;

import android.view.View;

class RefreshClickListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    RefreshClickListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        // Any click, whatever the view, just hides the message bar.
        pane.messageBar.hide();
    }
}
