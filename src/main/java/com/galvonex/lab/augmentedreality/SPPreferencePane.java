/*
 * Builds a tabbed settings screen in which each tab hosts its own configuration activity. The
 * search and favourite tabs are always added. The social tab is added only when the app is not
 * offline-only, the c2dm tab only on API 8 or above with its config flag, and the update and
 * locale tabs each by their own config flag. Incoming extras go only to the search tab, and a
 * "tab_current" extra naming one of the six known tags selects that tab through a posted runnable.
 */
package com.galvonex.lab.augmentedreality;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TabHost;

import com.galvonex.lab.ar.util.CommonUtils;

public class SPPreferencePane extends TabActivity {

	private static final String TAG = SPPreferencePane.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Resources res = getResources();
		final TabHost tabHost = getTabHost();
		// Every intent is built up front, but only those whose tab passes its condition below are
		// attached.
		final Intent mIntent = new Intent(this, SPConfigSearchPane.class);
		final Intent fIntent = new Intent(this, SPConfigFavoritePane.class);
		final Intent sIntent = new Intent(this, SPConfigSocialPane.class);
		final Intent uIntent = new Intent(this, SPConfigUpdatePane.class);
		final Intent lIntent = new Intent(this, SPConfigLocalePane.class);
		final Bundle extras = getIntent().getExtras();
		// Extras are forwarded only to the search tab's intent; the other tabs start with none.
		if (extras != null) {
			mIntent.putExtras(extras);
		}
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator(
							getResources().getText(AppUtils.getResourceId(this,
									"string", "pref_tabspec_search")),
							res.getDrawable(AppUtils.getResourceId(this,
									"drawable", "conf_srh_icon"))).setContent(
									mIntent));
		tabHost
				.addTab(tabHost.newTabSpec("favorite")
							.setIndicator(
									getResources().getText(AppUtils
											.getResourceId(this, "string",
													"pref_tabspec_favorite")),
									res
											.getDrawable(AppUtils
													.getResourceId(this,
															"drawable",
															"conf_fav_icon")))
							.setContent(fIntent));
		if (!AppUtils.isOfflineOnly()) {
			tabHost
					.addTab(tabHost
								.newTabSpec("social")
								.setIndicator(
										getResources().getText(AppUtils
												.getResourceId(this, "string",
														"pref_tabspec_post")),
										res.getDrawable(AppUtils.getResourceId(
												this, "drawable",
												"conf_sns_icon")))
								.setContent(sIntent));
		}
		if (AppUtils.isApi8OrAbove() && AppUtils.getInstance().getConfig().optBoolean("config_c2dm_setting_enabled")) {
			// The activity class for this tab is looked up by number from the app rather than
			// named here.
			final Intent cIntent = new Intent(this, ((SPApp) getApplication()).getActivityClass(101));
			tabHost
					.addTab(tabHost
								.newTabSpec("c2dm")
								.setIndicator(
										getResources().getText(AppUtils
												.getResourceId(this, "string",
														"pref_tabspec_c2dm")),
										res.getDrawable(AppUtils.getResourceId(
												this, "drawable",
												"conf_c2dm_icon"))).setContent(cIntent));
		}
		if (AppUtils.getInstance().getConfig().optBoolean("config_update_service_enabled")) {
			tabHost
					.addTab(tabHost
								.newTabSpec("update")
								.setIndicator(
										getResources().getText(AppUtils
												.getResourceId(this, "string",
														"pref_tabspec_update")),
										res.getDrawable(AppUtils.getResourceId(
												this, "drawable",
												"conf_ver_icon"))).setContent(uIntent));
		}
		if (AppUtils.getInstance().getConfig().optBoolean("config_locale_setting_enabled")) {
			tabHost
					.addTab(tabHost
								.newTabSpec("locale")
								.setIndicator(
										getResources().getText(AppUtils
												.getResourceId(this, "string",
														"pref_tabspec_locale")),
										res.getDrawable(AppUtils.getResourceId(
												this, "drawable", "locale")))
								.setContent(lIntent));
		}
		if (extras != null) {
			final String currentTag = extras.getString("tab_current");
			// The tag must be non-empty and one of the six tag names used above; selection is
			// posted to the tab host rather than done inline.
			if (currentTag != null && currentTag.length() > 0
						&& (currentTag.equals("c2dm")
								|| currentTag.equals("favorite")
								|| currentTag.equals("locale")
								|| currentTag.equals("social")
								|| currentTag.equals("search")
								|| currentTag.equals("update")))
					tabHost.post(new SelectTabRunnable(this, tabHost, currentTag));
		}

		// The background is set after all tabs are added, whichever of them were included.
		tabHost.setBackgroundResource(AppUtils.getResourceId(this, "drawable", "config_bg"));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// On a rapid click, the window's decor view is saved as an image before the menu is
		// prepared.
		if (((SPApp) getApplication()).isRapidClick()) {
			CommonUtils.saveViewAsImage(this, getWindow().peekDecorView());
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
