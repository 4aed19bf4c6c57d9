/*
 * Delivers the saved file path from a PictureSaveCallback to that callback's SavedPathCallback; it
 * is posted to the UI thread.
 */
package com.galvonex.lab.augmentedreality;

class NotifyCallbackRunnable implements Runnable {
  final PictureSaveCallback pictureCallback;

  NotifyCallbackRunnable(PictureSaveCallback pictureCallback) {
    this.pictureCallback = pictureCallback;
  }

  @Override
  public void run() {
    this.pictureCallback.callback.onPathSaved(this.pictureCallback.path);
  }
}
