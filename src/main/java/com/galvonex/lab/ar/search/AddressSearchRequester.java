package com.galvonex.lab.ar.search;

import android.content.Context;

import com.galvonex.lab.ar.map.GeoCoordinate;

public class AddressSearchRequester extends DialogHelper {
  public AddressSearchRequester(Context context) {
    super(context);
  }
  
  /**
   * A retry only ends the dialog flow; no new request is attached.
   */
  @Override public void onRetry() {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
  
  /**
   * Sets the location and the address to search for, then performs the search.
   * @param location The location to search near.
   * @param address The location to search for.
   * @param silent true if the dialogs should not be shown.
   */
  public void setLocationAndSearch(GeoCoordinate location, String address, boolean silent) {
    AddressSearch.INSTANCE.storedLocation = location;
    AddressSearch.INSTANCE.address = address;
    
    // With neither a location nor an address, the request waits for a location fix instead.
    if (location == null && address == null)
      AddressSearch.INSTANCE.setLocationRequired(true);
    else
      AddressSearch.INSTANCE.setLocationRequired(false);
    
    setSuppressDialogs(silent);
    attachRequest(AddressSearch.INSTANCE);
  }
  
  /**
   * An error ends the flow here only when dialogs are suppressed.
   */
  @Override public void onErrorPrepared(int errorCode) {
    if (isSuppressDialogs() && listener != null)
      listener.onDialogDone();
  }
}
