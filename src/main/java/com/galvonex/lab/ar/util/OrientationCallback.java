package com.galvonex.lab.ar.util;

/**
 * Interface to be used on objects that want to receive orientation values
 */
public interface OrientationCallback {

	/**
	 * Called with new orientation values
	 * @param vals float[] containing the orientation values
	 */
	public void onGravityChanged(float[] vals);
}
