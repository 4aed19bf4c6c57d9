/*
 * Runs ArDisplayController actions on the handler's thread, chosen by msg.what: 0 reports
 * progress, 1 resumes the camera, 2 binds info windows, and 3 updates them. Other values are
 * ignored.
 */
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
        switch (msg.what) {
	        case 0:
	        	// infoListener is optional, so a progress message with none set does nothing.
	        	if (pane.infoListener != null) {
	        		pane.infoListener.onProgress();
	        	}
	            break;
	        case 1:
	        	pane.resumeCamera();
	            break;
	        case 2:
	        	pane.bindInfoWindows(true);
	            break;
	        case 3:
	        	// headingValues is read when the message is handled, not when it was sent.
	        	pane.updateInfoWindows(pane.headingValues[0], pane.headingValues[1]);
	            break;
	    }
    }
    
}
