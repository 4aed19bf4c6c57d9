/*
 * Dialog callback for an address search behind a POI text field. Code 10002 stores the found
 * address and location on the pane, fills the field and hides the view. Any other code repeats the
 * search and raises scopeIndex until it reaches 10, after which the address is no longer required.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.widget.EditText;

import com.galvonex.lab.ar.search.AddressSearch;
import com.galvonex.lab.ar.search.AddressSearchRequester;
import com.galvonex.lab.ar.search.DialogListener;

class PoiEditCallback implements DialogListener {
    final SPCustomPane pane;
    final AddressSearchRequester store;
    final AddressSearch poi;
    final EditText editText;
    final View view;

    PoiEditCallback(SPCustomPane pane, AddressSearchRequester store, AddressSearch poi, EditText editText, View view) {
        this.pane = pane;
        this.store = store;
        this.poi = poi;
        this.editText = editText;
        this.view = view;
    }

    @Override
    public boolean onDialogDone() {
        int code = store.getErrorCode();

        if (code == 10002) {
            // Detaches this callback from the store before the pane state is updated.
            store.clearListener();
            pane.addressRequired = false;
            pane.locationSelected = true;
            pane.addressText = poi.getAddress();
            pane.poiLocation = poi.getLocation();
            editText.setText(pane.addressText);
            view.setVisibility(View.GONE);
        }
        else if (pane.scopeIndex < 10) {
            // Starting from 0, this allows ten repeat searches (scopeIndex 0 to 9) before the
            // final branch runs at 10.
            store.setLocationAndSearch(null, null, true);
            pane.scopeIndex++;
        }
        else {
            pane.addressRequired = false;
        }

        return false;
    }
}
