/*
 * Help button: resets the list in camera mode, updates the scope UI, then opens dialog 0.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class ShowHelpDialogListener
    implements android.view.View.OnClickListener
{

    final SPSearchPane pane;

    ShowHelpDialogListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(View view)
    {
        if(pane.searchType == 1)
            pane.resetList();
        pane.updateScopeUi();
        pane.showDialog(0);
    }
}
