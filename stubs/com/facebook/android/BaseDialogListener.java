// Stand-in for BaseDialogListener, a file of the Facebook Android SDK's sample app (not of the SDK itself).
package com.facebook.android;

import android.os.Bundle;

public abstract class BaseDialogListener implements Facebook.DialogListener {
	public abstract void onComplete(Bundle values);

	public void onCancel() {
	}

	public void onError(DialogError e) {
	}

	public void onFacebookError(FacebookError e) {
	}
}
