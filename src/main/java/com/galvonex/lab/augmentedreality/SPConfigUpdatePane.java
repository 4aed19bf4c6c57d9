/*
 * Lets the user check for and install updates. The check button starts SPUpdateService in mode 1,
 * and the install button runs an UnzipThread. Each button shows an indeterminate progress dialog
 * and disables itself. Results arrive through an UpdateReceiver that is registered in onResume for
 * the download and unzip response actions and unregistered in onPause. A static pendingAction flag
 * outlives this activity instance, so onStart keeps the check button disabled while a check is
 * pending.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SPConfigUpdatePane extends Activity implements View.OnClickListener {
	private static final String logTag = SPConfigUpdatePane.class.getSimpleName();
	
	/**
	 * Static, so its value is shared by every instance and survives the activity being recreated;
	 * onClick sets it to checkAction and onStart reads it.
	 */
	public static String pendingAction = "";
	private final String checkAction = "check";
	
	// / properties
	private TextView versionView;
	TextView lastUpdateView;
	Button checkButton;
	Button installButton;
	/**
	 * Created once, then registered in every onResume and unregistered in every onPause.
	 */
	private UpdateReceiver receiver;
	
	/* Progress dialog */
	ProgressDialog progressDialog;
	
	// / procedures
	private void initViews() {
		versionView = (TextView) findViewById(AppUtils.getResourceId(this, "id", "updateversion"));
		// The view with id updateversion shows the update time from ServiceConfig, while
		// lastUpdateView below shows the last update time.
		versionView.setText(ServiceConfig.getInstance().getUpdateTime());
		
		lastUpdateView = (TextView) findViewById(AppUtils.getResourceId(this, "id", "update_last_update"));
		lastUpdateView.setText(ServiceConfig.getInstance().getLastUpdateTime());
		
		checkButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "updatecheck"));
		checkButton.setOnClickListener(this);
		installButton = (Button) findViewById(AppUtils.getResourceId(this, "id", "updateinstall"));
		installButton.setOnClickListener(this);
		// Install starts disabled, so the only action open on a fresh pane is a check.
		installButton.setEnabled(false);
		TextView versionContent = (TextView) findViewById(AppUtils.getResourceId(this, "id", "updtae_soft_version"));
		versionContent.setText(AppUtils.versionName);
	}
	
	/**
	 * Builds and shows a one-button alert whose OK button is handled by an UpdateCancelListener
	 * bound to this activity.
	 */
	final void showDialog(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new UpdateCancelListener(this))
			.create()
			.show();
	}

	@Override
	public void onClick(View v) {
		// The guard ignores any view that is not a button before the two button comparisons.
		if (!(v instanceof Button))
			return;
		
		if (v.equals(checkButton)) {
			pendingAction = checkAction;
			checkButton.setEnabled(false);
			// Create an intent to launch the update service
			Intent intent = new Intent(SPConfigUpdatePane.this, SPUpdateService.class);
			intent.putExtra("mode", 1);
			// Launch the update service
			startService(intent);
			// The final true makes the dialog indeterminate, since no progress amount is reported
			// here.
			progressDialog = ProgressDialog.show(
					SPConfigUpdatePane.this, 
					getResources().getText(AppUtils.getResourceId(this, "string", "check_progress_title")), 
					getResources().getText(AppUtils.getResourceId(this, "string", "check_progress_message")), 
					true);
		} else if (v.equals(installButton)) {
			/* Create an unzipping thread to install updates */
			installButton.setEnabled(false);
			new UnzipThread(SPConfigUpdatePane.this).start();
			progressDialog = ProgressDialog.show(
					SPConfigUpdatePane.this,
					getResources().getText(AppUtils.getResourceId(this, "string", "update_progress_title")),
					getResources().getText(AppUtils.getResourceId(this, "string", "update_progress_message")),
					true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "layout", "config_update"));
		initViews();
		
		ServiceConfig.getInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.stopLocation(this);
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Setup event receiver
		if (receiver == null) {
			receiver = new UpdateReceiver(this);
		}
		// One receiver instance is registered for both response actions.
		registerReceiver(receiver, new IntentFilter("action_download_response"));
		registerReceiver(receiver, new IntentFilter("action_unzip_response"));
		
		AppUtils.startLocation(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Re-disables the check button when the pane is recreated while a check is still marked
		// pending, since a freshly inflated button is enabled.
		if (pendingAction.equals(checkAction))
			checkButton.setEnabled(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
