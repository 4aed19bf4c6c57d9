/*
 * Splash screen activity. onCreate shows a fading splash image and an animated robot image, clears
 * stored service settings and deep-link data, then starts the fade. checkUpdateAndStart either
 * shows a progress dialog and leaves the next step to SplashUpdateCallback, or finishes and opens
 * the main activity. Dialogs are managed by id: 0 is update progress, 1 the proxy warning and 2
 * the database init failure. Location updates run only while the activity is resumed.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.ar.util.CompatReflection;

public class SPSplashPane extends Activity {

  private final static String TAG = SPSplashPane.class.getSimpleName();
  protected ImageView splashImage;
  protected Animation fadeAnimation;
  protected AnimationDrawable robotAnimation;
  boolean initialized = false;

  private void prepareStart() {
  }

  /**
   * 顯示資料初始化失敗的訊息提醒
   */
  final void showDbInitError() {
    // The toast is followed by dialog 2, a non-cancelable alert whose only button goes to
    // FinishListener.
    Toast.makeText(this, AppUtils.getResourceId(this, "string", "splash_init_db_fail"),
        Toast.LENGTH_SHORT).show();
    showDialog(2);
  }

  /**
   * The main activity class comes from the application's getActivityClass(1).
   * overridePendingTransition(0, 0) must follow startActivity to remove the transition. It runs
   * only when the config flag is set and CompatReflection reports support for it.
   */
  final void startMainActivity() {
    prepareStart();
    startActivity(new Intent(this,
        ((SPApp) getApplication()).getActivityClass(1)));
    if (AppUtils.getInstance().getConfig()
        .optBoolean("splash_pending_transition_disabled")
        && CompatReflection.canOverridePendingTransition())
      CompatReflection.overridePendingTransition(this, 0, 0);
  }

  protected void startFadeAnimation() {
    // The 1000 ms duration replaces whatever duration the fade_in resource declares.
    fadeAnimation.setDuration(1000);
    splashImage.startAnimation(fadeAnimation);
  }

  protected void checkUpdateAndStart() {
    if (AppUtils.getInstance().getConfig()
        .optBoolean("app_config_with_auto_update")) {
      ServiceConfig config = ServiceConfig.getInstance();
      // This branch does not start the main activity itself. That is left to the update callback,
      // which also removes the progress dialog shown here.
      showDialog(0);
      config.startUpdate(new SplashUpdateCallback(this, config));
    } else {
      // finish only schedules closing, so the main activity still starts, and the splash is not
      // left on the back stack.
      finish();
      startMainActivity();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(AppUtils.getResourceId(this, "layout", "splash"));
    setProgressBarIndeterminateVisibility(true);
    setTitle(getString(AppUtils.getResourceId(this, "string", "splash_dial_title")));
    ImageView robotImage = (ImageView) findViewById(AppUtils.getResourceId(this, "id",
        "robot_img"));
    // The robot_img drawable must be an AnimationDrawable, or this cast throws.
    robotAnimation = (AnimationDrawable) robotImage.getDrawable();
    ImageView splashImgView = (ImageView) findViewById(AppUtils.getResourceId(this,
        "id", "splash_img"));
    Animation animation = AnimationUtils.loadAnimation(this,
        AppUtils.getResourceId(this, "anim", "fade_in"));
    robotImage.setOnClickListener(new SplashClickListener(this));
    animation.setAnimationListener(new SplashAnimationListener(this, robotImage));
    fadeAnimation = animation;
    splashImage = splashImgView;
    // Posted so it runs later on the UI thread, after onCreate has returned.
    robotImage.post(new SplashPaddingRunnable(this, robotImage));
    // Stored settings and deep-link data are cleared on each creation, before the fade starts and
    // before any update.
    ServiceConfig.getInstance().clearSettings();
    DeepLinkRouter.getInstance().clearStored(this);
    startFadeAnimation();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setIcon(android.R.drawable.ic_dialog_info);
      progressDialog.setTitle(getString(AppUtils.getResourceId(this, "string",
          "splash_dial_title")));
      progressDialog.setMessage(getString(AppUtils.getResourceId(this, "string",
          "splash_dial_mesg")));
      // Not cancelable, so the dialog closes only through its positive or negative button.
      progressDialog.setCancelable(false);
      progressDialog.setIndeterminate(true);
      // Setting checkLocation is a side effect of building this dialog. Managed dialogs are built
      // on first show and then reused, so this runs once per activity instance.
      AppUtils.checkLocation = true;
      progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(AppUtils.getResourceId(this, "string", "splash_dial_pos")),
          new DialogDismissListener(this));
      progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(AppUtils.getResourceId(this, "string", "splash_dial_neg")),
          new ExitSplashListener(this));
      break;
    case 1: //代理伺服器警告訊息
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle(getString(AppUtils.getResourceId(this, "string", "proxy_alert_message")));
      // The user must answer with OK, handled by ServerConnectListener, or Cancel, handled by
      // ClearCacheListener.
      builder.setCancelable(false);
      builder.setPositiveButton(getString(android.R.string.ok), new ServerConnectListener(this));
      builder.setNegativeButton(getString(android.R.string.cancel), new ClearCacheListener(this));
      dialog = builder.create();
      break;
    case 2:
      AlertDialog.Builder dbInitFailureDialogBuilder = new AlertDialog.Builder(this);
      dbInitFailureDialogBuilder.setTitle(AppUtils.getResourceId(this, "string", "splash_init_db_fail_dialog_title"));
      dbInitFailureDialogBuilder.setMessage(AppUtils.getResourceId(this, "string", "splash_init_db_fail_dialog_message"));
      dbInitFailureDialogBuilder.setCancelable(false);
      dbInitFailureDialogBuilder.setPositiveButton(android.R.string.ok, new FinishListener(this));
      dialog = dbInitFailureDialogBuilder.create();
      break;
    }

    // Ids other than 0, 1 and 2 return null, so no dialog is built for them.
    return dialog;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stopping location here pairs with the start in onResume.
    AppUtils.stopLocation(this);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // When the application reports a rapid click, an image of the window's decor view is saved
    // before the menu is prepared.
    if (((SPApp) getApplication()).isRapidClick())
      CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {

    super.onResume();

    AppUtils.startLocation(this);
  }

}
