package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Android view objects cache manager of app loading indicator.
 */
public class LoadingViewHolder {
	
	/**
	 * Loading view id.
	 */
	private static int loadingViewId = 26254;
	/**
	 * Main loading view element.
	 */
	private SPLoadingView loadingView;
	/**
	 * The loading text view element.
	 */
	private TextView messageView;
	/**
	 * The progress indicator bar component.
	 */
	private ProgressBar progressBar;
	
	/**
	 * Creates loading view holder object.
	 * @param context Context.
	 * @param parent View parent.
	 */
	public LoadingViewHolder(Context context, ViewGroup parent) {
		// Uses the "frame_loading" layout.
		this(context, parent, AppUtils.getResourceId(context, "layout", "frame_loading"));
	}
	
	/**
	 * Creates loading view holder object.
	 * @param context Context.
	 * @param group View group.
	 * @param layoutResource Android layout resource id.
	 */
	public LoadingViewHolder(Context context, ViewGroup group, int layoutResource) {
		// The layout is inflated into group, so the lookups below search group. It must contain an
		// SPLoadingView with id loading_group, a TextView loading_text and a ProgressBar with
		// android.R.id.progress.
		View.inflate(context, layoutResource , group);
		loadingView = (SPLoadingView)group.findViewById(AppUtils.getResourceId(context, "id", "loading_group"));
		// After the id is replaced with loadingViewId, lookups by loading_group no longer find
		// this panel. Two holders in one parent share this id.
		loadingView.setId(loadingViewId);
		messageView = (TextView)loadingView.findViewById(AppUtils.getResourceId(context, "id", "loading_text"));
		progressBar = (ProgressBar)loadingView.findViewById(android.R.id.progress);
	}
	
	/**
	 * Hides progress bar.
	 */
	public void hideProgress() {
		// GONE hides only the bar; the message text stays visible.
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Shows progress bar.
	 */
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the loading text.
	 * @param message The message.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Shows the loading view on screen.
	 */
	public void show() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the loading view from screen.
	 */
	public void hide() {
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Gets the view of loading indicator's panel.
	 * @return Loading view.
	 */
	public SPLoadingView getLoadingView() {
		return loadingView;
	}
}
