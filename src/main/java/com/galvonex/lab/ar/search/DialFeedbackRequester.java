package com.galvonex.lab.ar.search;

import android.content.Context;

public class DialFeedbackRequester extends DialogHelper {
  
  public DialFeedbackRequester(Context context) {
    super(context);
  }
  
  @Override public void onRetry() {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
  
  /**
   * Sets the feedback fields, then sends the request.
   * @param originArea the "origarea" value.
   * @param seq the "seq" value.
   * @param state the "state" value.
   * @param source the "source" value.
   */
  public void setFeedbackAndSearch(int originArea, String seq,
      String state, String source) {
    // The fields are set on the shared instance before attaching, because prepareRequest reads
    // them when the request is built.
    DialFeedbackSearch.INSTANCE.originArea = originArea;
    DialFeedbackSearch.INSTANCE.seq = seq;
    DialFeedbackSearch.INSTANCE.state = state;
    DialFeedbackSearch.INSTANCE.source = source;
    
    attachRequest(DialFeedbackSearch.INSTANCE);
  }
}
