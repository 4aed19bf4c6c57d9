package com.galvonex.lab.ar.search;

import android.content.Context;

public class DirectionsRequester extends DialogHelper {
  
  public DirectionsRequester(Context context) {
    super(context);
  }
  
  @Override public void onRetry() {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
  
  /**
   * Sets the request URL, then performs the search.
   * @param url The URL to request.
   */
  public void setUrlAndSearch(String url) {
    // The whole URL, query included, replaces the shared instance's base URL.
    DirectionsSearch.INSTANCE.url = url;
    
    attachRequest(DirectionsSearch.INSTANCE);
  }
}
