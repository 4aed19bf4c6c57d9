package com.galvonex.lab.ar.search;

import com.galvonex.lab.augmentedreality.AppUtils;

/**
 * Executes the owner's request on a background thread, then hands the result code back through the
 * owner's handler so the result callback runs there.
 */
class SearchThread extends Thread {
  
  final DialogHelper owner;
  final boolean refresh;
  
  SearchThread(DialogHelper owner, boolean refresh) {
    this.owner = owner;
    this.refresh = refresh;
  }
  
  @Override
  public void run() {
    if (refresh) {
      owner.request.clearResponse();
    }
    
    owner.errorCode = owner.request.execute();
        
    if (!refresh && owner.errorCode != 10002) {
      // Fall back to the previous result
      if (owner.request.previousJson != null) {
        owner.request.parsedJson = owner.request.previousJson;
        owner.request.previousJson = null;
        owner.request.responseText = "";
      }
    }
    
    // A 10003 or 10000 outcome becomes 10002 when a parsed result is still held and AppUtils is
    // initialized.
    if ((owner.errorCode == 10003 || owner.errorCode == 10000)
        && AppUtils.isInitialized() && owner.request.parsedJson != null)
      owner.errorCode = 10002;
    
    owner.handler.post(owner.resultRunnable);
  }
}
