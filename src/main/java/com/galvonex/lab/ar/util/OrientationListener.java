/*
 * Callback that receives azimuth, pitch and roll, in degrees, as a three-element array.
 */
package com.galvonex.lab.ar.util;

public interface OrientationListener {
	void onOrientationChanged(float[] info);
}
