package com.galvonex.lab.ar.search;

import android.content.Context;

public class NearbySearchRequester extends DialogHelper {
  
  public NearbySearchRequester(Context context) {
    super(context);
  }
  
  /**
   * A retry clears any API key on the shared nearby search, then ends the dialog flow.
   */
  @Override public void onRetry() {
    if (NearbySearch.INSTANCE.getApiKey() != null)
      NearbySearch.INSTANCE.setApiKey(null);
    
    if (listener != null && listener.onDialogDone()) { }
  }
  
  /**
   * Sets the node id and the scope of the nearby search.
   * @param nodeId the node id.
   * @param scope the scope, "N" if null.
   */
  public void setNodeId(String nodeId, String scope) {
    NearbySearch.INSTANCE.setNodeId(nodeId, scope);
  }
  
  /**
   * Attaches the nearby search request with the given flag.
   * @param locationRequired the flag passed on with the request.
   */
  public void setLocationRequired(boolean locationRequired) {
    // Attaches the request on every call, so enableLocation also starts a search.
    attachRequest(NearbySearch.INSTANCE, locationRequired);
  }
  
  public void enableLocation() {
    setLocationRequired(true);
  }
  
  /**
   * Dismissing an error ends the dialog flow.
   */
  @Override public void onErrorDismissed(int errorCode) {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
}
