/*
 * Callback through which a capture source hands back a requested bitmap.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;

public interface BitmapCallback {
  public void onBitmapReady(Bitmap bitmap);
}
