package com.galvonex.lab.ar.search;

import android.content.Context;

public class TransactionRequester extends DialogHelper {
  
  public TransactionRequester(Context context) {
    super(context);
  }
  
  @Override public void onRetry() {
    if (listener != null) {
      listener.onDialogDone();
    }
  }
  /**
   * Sets the ids to send, then performs the search.
   * @param transactionId The transaction id.
   * @param transactionType The transaction type.
   */
  public void setIdsAndSearch(int transactionId, int transactionType) {
    TransactionSearch.INSTANCE.transactionId = transactionId;
    TransactionSearch.INSTANCE.transactionType = transactionType;
    // Both timeouts are set to 6000 on the shared instance and stay set for later requests.
    TransactionSearch.INSTANCE.setTimeouts(6000, 6000);
    
    attachRequest(TransactionSearch.INSTANCE);
  }
}
