package com.galvonex.lab.ar.search;

import android.content.Context;

public class PoiSearchRequester extends DialogHelper {
  
  public PoiSearchRequester(Context context) {
    super(context);
  }
  
  @Override public void onRetry() {
    if (listener != null && listener.onDialogDone()) { }
  }
  
  /**
   * Sets the result index, then performs the given request.
   * @param whichRequest The request to perform.
   * @param resultIndex The result index used by PoiSearch.INSTANCE.
   */
  public void setResultIndexAndSearch(SearchRequest whichRequest, int resultIndex) {
    // Set on the shared PoiSearch even when another request is passed, because it selects
    // PoiSearch's base URL.
    PoiSearch.INSTANCE.resultIndex = resultIndex;
    attachRequest(whichRequest);
  }
  
  @Override public void onErrorDismissed(int errorCode) {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
}
