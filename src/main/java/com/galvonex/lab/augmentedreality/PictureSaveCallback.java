/*
 * Turns JPEG camera data into a saved screenshot. It restores the ringer mode, decodes and rotates
 * the photo, blends in any GL overlay, then sets the result as the view's background so the view's
 * drawing cache captures the view drawn over the photo. That cache is saved at quality 90, the
 * preview is restarted, and the path is reported on the UI thread. The context must be an
 * Activity, because it is cast to read orientation and to post the callback.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.Surface;
import android.view.View;

import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.io.IOException;

final class PictureSaveCallback implements Camera.PictureCallback {
  final Context context;
  final View view;
  final Bitmap overlay;
  final int rotation;
  final String path;
  final SavedPathCallback callback;

  PictureSaveCallback(Context context, View view, Bitmap overlay, int rotation, String path,
      SavedPathCallback callback) {
    this.context = context;
    this.view = view;
    this.overlay = overlay;
    this.rotation = rotation;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Undoes the silent mode set in the shutter callback before any decoding work.
    audioManager.setRingerMode(PhotoCapture.savedRingerMode);

    int targetW;
    int targetH;
    boolean isPortrait = (((Activity) context).getRequestedOrientation()
        == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // In portrait, width and height are swapped as decode targets because the decoded frame is
    // then turned 90 degrees; for example, a 480x800 view decodes toward 800x480 and ends up
    // 480x800.
    if (isPortrait) {
      targetW = view.getHeight();
      targetH = view.getWidth();
    } else {
      targetW = view.getWidth();
      targetH = view.getHeight();
    }

    // Decoding can yield null; every later step checks for a null bitmap, and the view's
    // background is then cleared.
    Bitmap bmp = CommonUtils.decodeSampledBitmap(data, targetW, targetH);

    // Portrait rotates first and then overlays; landscape overlays first and then rotates, so the
    // overlay is applied before the 90-degree turn.
    if (isPortrait) {
      if (bmp != null) {
        Matrix m = new Matrix();
        m.postRotate(90.0f);
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        CommonUtils.recycleBitmap(bmp);
        bmp = newBmp;
      }
      if (overlay != null && bmp != null) {
        // The decoded bitmap is copied into a mutable RGB_565 bitmap so a Canvas can draw on it;
        // the overlay is scaled to the full bitmap size.
        Bitmap bmpMutable = bmp.copy(Bitmap.Config.RGB_565, true);
        CommonUtils.recycleBitmap(bmp);
        Canvas canvas = new Canvas(bmpMutable);

        Rect src = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
        Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        canvas.drawBitmap(overlay, src, dst, null);
        CommonUtils.recycleBitmap(overlay);
        bmp = bmpMutable;
      }
    } else {
      if (overlay != null && bmp != null) {
        Bitmap bmpMutable = bmp.copy(Bitmap.Config.RGB_565, true);
        CommonUtils.recycleBitmap(bmp);
        Canvas canvas = new Canvas(bmpMutable);

        Rect src = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
        Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        canvas.drawBitmap(overlay, src, dst, null);
        CommonUtils.recycleBitmap(overlay);
        bmp = bmpMutable;
      }
      if (bmp != null) {
        Matrix m = new Matrix();
        m.postRotate(90.0f);
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        CommonUtils.recycleBitmap(bmp);
        bmp = newBmp;
      }
    }

    // Maps the display rotation to an extra clockwise turn: ROTATION_90 gives 270 and ROTATION_270
    // gives 90, so a display at 90 adds 270 degrees. ROTATION_0 and unknown values add none.
    int rotateDegrees = 0;
    switch (this.rotation) {
      case Surface.ROTATION_0:
        rotateDegrees = 0;
        break;
      case Surface.ROTATION_90:
        rotateDegrees = 270;
        break;
      case Surface.ROTATION_180:
        rotateDegrees = 180;
        break;
      case Surface.ROTATION_270:
        rotateDegrees = 90;
        break;
      default:
        break;
    }

    Bitmap rotatedBmp;
    if (rotateDegrees > 0 && bmp != null) {
      Matrix m = new Matrix();
      m.postRotate(rotateDegrees);
      rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
      CommonUtils.recycleBitmap(bmp);
    } else {
      rotatedBmp = bmp;
    }

    BitmapDrawable bd = null;
    if (rotatedBmp != null) {
      bd = new BitmapDrawable(rotatedBmp);
    }
    // With the photo as the background, the drawing cache holds the photo with the view's own
    // content drawn on top.
    this.view.setBackgroundDrawable(bd);
    view.buildDrawingCache();
    Bitmap drawingCache = view.getDrawingCache();

    // The background is detached before the photo bitmap is recycled, so the view no longer refers
    // to it.
    if (bd != null) {
      bd.setCallback(null);
      this.view.setBackgroundDrawable(null);
    }
    CommonUtils.recycleBitmap(rotatedBmp);

    Matrix m = new Matrix();
    m.postRotate(0.0f);
    // Builds the saved bitmap from the drawing cache with a zero-degree rotation before the cache
    // is destroyed.
    Bitmap bmpMutable = Bitmap.createBitmap(drawingCache, 0, 0, drawingCache.getWidth(),
        drawingCache.getHeight(), m, true);
    view.destroyDrawingCache();

    // Parent directories are created first. A failed save is ignored, and the callback still
    // receives the path.
    try {
      FileUtils.makeDirectories(new File(this.path).getParentFile());
      FileUtils.saveBitmap(bmpMutable, this.path, 90);
    } catch (IOException e) {
      // Not Saved
    }

    CommonUtils.recycleBitmap(bmpMutable);
    // The camera preview is restarted after the picture has been taken.
    camera.startPreview();

    if (this.callback != null) {
      ((Activity) this.context).runOnUiThread(new NotifyCallbackRunnable(this));
    }
  }
}
