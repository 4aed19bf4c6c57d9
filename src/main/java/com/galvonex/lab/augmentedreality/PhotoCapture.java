/*
 * Starts a camera capture whose photo is saved to a path. When the source has no GL surface, the
 * picture is taken at once with no overlay. Otherwise a bitmap of the GL content is requested
 * first, and CaptureBitmapCallback passes it in as the overlay when it arrives.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

public final class PhotoCapture {

  private static final String tag = PhotoCapture.class.getSimpleName();

  /**
   * Ringer mode saved by MuteShutterCallback and restored by PictureSaveCallback, so the two must
   * run as a shutter/picture pair.
   */
  static int savedRingerMode;

  public static void capture(Context context, String saveTo, CaptureSource captureSource,
      SavedPathCallback callback) {
    if (captureSource.getGlSurface() == null) {
      saveCapture(context, saveTo, captureSource.getView(), null, captureSource.getCameraView(),
          callback, captureSource.getRotation());
    } else {
      BitmapCallback bitmapCallback
          = new CaptureBitmapCallback(context, saveTo, captureSource, callback);
      captureSource.requestBitmap(bitmapCallback);
    }
  }

  static void saveCapture(Context context, String saveTo, View view, Bitmap overlay,
      SPCameraView cameraView, SavedPathCallback callback, int rotation) {
    // Without a camera view nothing is taken, and the saved-path callback is never called.
    if (cameraView != null) {
      Camera.ShutterCallback shutterCallback = new MuteShutterCallback(context);
      Camera.PictureCallback pictureCallback = new PictureSaveCallback(context, view, overlay, rotation, saveTo, callback);
      cameraView.takePicture(shutterCallback, pictureCallback);
    }
  }
}
