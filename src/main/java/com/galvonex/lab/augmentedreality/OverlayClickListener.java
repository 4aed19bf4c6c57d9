/*
 * Handles clicks on a ClickMapOverlay bubble by asking the owning SPSearchPane to open the detail
 * for the overlay's selected index.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {

    final ClickMapOverlay overlay;

    OverlayClickListener(ClickMapOverlay caller) {
        overlay = caller;
    }
    
    @Override
    public void onClick(View v) {
        ((SPSearchPane) overlay.getContext()).openDetail(overlay.getSelectedIndex());
    }

}
