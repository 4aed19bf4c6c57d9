/*
 * onCreate shows a progress dialog and starts ReceiverInitThread. handleIntent passes the launch
 * URI to DeepLinkRouter, and may first rewrite its host from a "source" extra. It may also log a
 * push click, or start a config update and return early. In every other case it ends in
 * dismissAndFinish, which starts the saved route, dismisses the dialog and finishes the activity.
 * The dialog created in onCreate must exist before dismissAndFinish runs.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

public class SPActionReceiverPane extends Activity {

  // for log
  private static final String TAG = SPActionReceiverPane.class.getSimpleName();
  private Dialog progressDialog;

  Handler handler = new ActionHandler(this);

  final void handleIntent() {
    Intent i = getIntent();
    Uri uri = i == null? null : i.getData();
    Bundle bundle = i.getExtras();

    if (uri != null) {
      String host = uri.getHost();
      String source = host;

      if (bundle != null && bundle.containsKey("source")) {
        // Manage source setting by extra values ...
        source = bundle.getString("source");

        // Replace source from client side ...
        String scheme = uri.getScheme();
        // Only the host after "scheme://" is rewritten.
        uri = Uri.parse(uri.toString().replaceFirst(scheme + "://" + host, scheme + "://" + source));
      }

      // 請求一個以後啟動時執行的任務
      // Request a task for launching activities later.
      DeepLinkRouter.getInstance().saveUri(this, uri);

      // Widget launches skip push logging and auto update and go straight to dismissAndFinish.
      if (!source.equals("widget")) {
        if (source.equals("c2dm") && bundle != null) {
          // Handle "post-back" ...
          if (Preferences.isEnabled(getApplicationContext(), "pref_c2dm_switcher")) {
            String msgId = bundle.getString("mid");
            String userId = bundle.getString("uid");

            if (msgId != null && userId != null) {
              // A click is logged only when the push preference is on and both ids are present,
              // joined as "mid,uid".
              String param = msgId + "," + userId;
              QuerySettingInstaller installer = new QuerySettingInstaller(getApplicationContext());

              installer.logPushClick(param);
            }
          }
        }

        // 如有自動更新設定檔 ... 執行 ...
        // Auto update ...
        if (AppUtils.getInstance().getConfig().optBoolean("app_config_with_auto_update")) {
          ServiceConfig config = ServiceConfig.getInstance();
          ReceiverUpdateCallback callback = new ReceiverUpdateCallback(this, config);

          config.startUpdate(callback);

          // Returning here skips dismissAndFinish, so the dialog stays up and the activity stays
          // open after this method.
          return;
        }
      }
    }

    // No uri, widget source or no auto update
    dismissAndFinish();
  }

  final void dismissAndFinish() {
    // Start intents here ...
    DeepLinkRouter.getInstance().start(this);

    // The dialog is dismissed only after the router has started. progressDialog is set in
    // onCreate, so this method must not run before it.
    progressDialog.dismiss();
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressDialog = CommonUtils.createProgressDialog(this, getString(AppUtils.getResourceId(this, "string", "splash_dial_title")));
    progressDialog.show();

    new ReceiverInitThread(this).start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
