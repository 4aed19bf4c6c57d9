package com.welbedor.finger.search.house;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.ServiceConfig;
import com.galvonex.lab.augmentedreality.ServiceGalleryAdapter;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;

/**
 * Main screen built on the base pane, adding Back and down-arrow handling for the keyword pane.
 */
public class SPMainPane extends com.galvonex.lab.augmentedreality.SPMainPane {

	private static final String TAG = SPMainPane.class.getSimpleName();

	private final NetworkChecker networkChecker = new NetworkChecker(this);

	@Override
	protected void onSetupHook() {
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		downArrow.setOnClickListener(new MainPaneClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the keyword pane and returns to the content pane
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (keywordPane.getVisibility() == View.VISIBLE)) {
			keywordPane.setVisibility(View.INVISIBLE);
			contentPane.setVisibility(View.VISIBLE);
			
			// Returning true keeps the base handler from also seeing this Back press.
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		final String rootKey = Preferences.getString(this, "pref_main_serv_id");
		// Nothing to load before a service has been chosen (the first start): the gallery's
		// selection loads it then. The selected service's list is built afresh, so its
		// favourite counts are current.
		if (rootKey != null) {
			final int position = ((ServiceGalleryAdapter) subGallery.getAdapter()).getSelected();
			subAdapterCache.remove(position);
			loadSubList(position, rootKey);
		}
	}
	
	@Override
	protected void loadSubList(final int position, final String rootKey) {
		final ServiceConfig config = ServiceConfig.getInstance();
		
		// The favorite node follows the service whose sub list is loaded. It is refreshed only when
		// the preference is on, the network is up and the service has a favourites node; otherwise
		// favoriteNode keeps its old value.
		if (Preferences.isEnabled(this, "pref_favorite_node") && networkChecker.isConnected()
				&& config.buildFavoriteRoot().getChildByKey(rootKey + "_s") != null) {
			// The child key is the root key plus "_s", so "main" looks up "main_s".
			favoriteNode = (MenuNode) config.buildFavoriteRoot().getChildByKey(rootKey + "_s");
			favoriteNode.setName(getString(AppUtils.getResourceId(this, "string", "main_serv_fav_name")));
		}
		
		// Runs whether or not the favorite node was refreshed.
		super.loadSubList(position, rootKey);
	}
}
