/*
 * Click handler that hides the given container with INVISIBLE, so it keeps its layout space; the
 * pane reference is not used here.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

class CustomHideListener implements View.OnClickListener {
    final SPCustomPane pane;
    final ViewGroup container;

    CustomHideListener(SPCustomPane pane, ViewGroup container) {
        this.pane = pane;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        container.setVisibility(View.INVISIBLE);
    }
}
