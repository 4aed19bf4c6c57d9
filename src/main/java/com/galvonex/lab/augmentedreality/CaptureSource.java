/*
 * Contract for a photographable source: its views, a Surface rotation constant and an asynchronous
 * bitmap request.
 */
package com.galvonex.lab.augmentedreality;

import android.opengl.GLSurfaceView;
import android.view.View;

public interface CaptureSource {

  public GLSurfaceView getGlSurface();

  public View getView();

  public SPCameraView getCameraView();

  public int getRotation();

  public void requestBitmap(BitmapCallback callback);

}
