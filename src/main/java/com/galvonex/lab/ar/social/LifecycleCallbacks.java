/*
 * Callback contract with start, stop, pause and resume notifications, each without arguments.
 */
package com.galvonex.lab.ar.social;

public interface LifecycleCallbacks {

	public void onStart();
	public void onStop();
	public void onPause();
	public void onResume();
}
