package com.galvonex.lab.augmentedreality;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {
	
	final ArDisplayController pane;
	
	UiHandler(ArDisplayController arPane) {
		pane = arPane;
	}
	
    @Override
    public void handleMessage(Message msg) {
        // Codes are 0 to notify the listener, 1 to update the info views, 2 for info windows and 3
        // for the stored heading pair; other codes are ignored.
        switch (msg.what) {
	        case 0:
	        	if (pane.eventListener != null) {
	        		pane.eventListener.onUpdate();
	        	}
	            break;
	        case 1:
	        	pane.updateInfoViews();
	            break;
	        case 2:
	        	pane.updateInfoWindowViews(true);
	            break;
	        case 3:
	        	pane.updateInfoViews(pane.headingValues[0], pane.headingValues[1]);
	            break;
	    }
    }
    
}
