/*
 * Callback that receives a display-remapped copy of the 4x4 rotation matrix and the display
 * rotation.
 */
package com.galvonex.lab.ar.util;

public interface RotationMatrixListener {
	void onRotationMatrixChanged(float[] matrix, int displayType);
}
