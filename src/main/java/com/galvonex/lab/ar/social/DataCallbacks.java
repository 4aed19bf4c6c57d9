/*
 * Callback contract for receiving either a Bundle of data or a text message.
 */
package com.galvonex.lab.ar.social;

import android.os.Bundle;

public interface DataCallbacks {

	public void onDataReceived(Bundle data);
	public void onMessageReceived(String message);
}
