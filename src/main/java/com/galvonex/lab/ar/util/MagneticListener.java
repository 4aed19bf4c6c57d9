/*
 * Callback that receives the tracker's smoothed magnetic field values.
 */
package com.galvonex.lab.ar.util;

public interface MagneticListener {
	void onMagneticFieldChanged(float[] mat) ;
}
