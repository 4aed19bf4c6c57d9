/*
 * Bridges an asynchronous bitmap request to the photo save step. When the capture source delivers
 * its rendered bitmap, the bitmap goes to PhotoCapture.saveCapture as the overlay, together with
 * the source's view, camera view and rotation as read at that moment.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;

final class CaptureBitmapCallback implements BitmapCallback {
  final Context context;
  final String path;
  final CaptureSource source;
  final SavedPathCallback callback;

  CaptureBitmapCallback(Context context, String path, CaptureSource source,
      SavedPathCallback callback) {
    this.context = context;
    this.path = path;
    this.source = source;
    this.callback = callback;
  }

  @Override
  public void onBitmapReady(Bitmap bitmap) {
    PhotoCapture.saveCapture(this.context, this.path, this.source.getView(),
        bitmap, this.source.getCameraView(), this.callback, this.source.getRotation());
  }
}
