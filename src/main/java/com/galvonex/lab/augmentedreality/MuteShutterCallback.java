/*
 * Shutter callback that records the current ringer mode in PhotoCapture.savedRingerMode and then
 * switches to silent. PictureSaveCallback restores the mode when the picture arrives, and a 100 ms
 * vibration gives feedback in place of sound.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Vibrator;

final class MuteShutterCallback implements Camera.ShutterCallback {
  final Context context;

  MuteShutterCallback(Context context) {
    this.context = context;
  }
  @Override
  public void onShutter() {
    Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    PhotoCapture.savedRingerMode = audioManager.getRingerMode();
    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    vibrator.vibrate(100);
  }
}
