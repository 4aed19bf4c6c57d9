/*
 * Shows a four-row list of social accounts (Facebook, Yahoo, Plurk, Twitter), each with an icon, a
 * title and a label whose text and colour depend on whether that provider still needs sign-in.
 * onCreate builds the providers and fills the parallel loggedIn and titles arrays by index.
 * setupList then turns those arrays into rows and posts two tasks to the list view. refreshStatus
 * later re-reads every provider and repaints the status views. Provider 0 is started and stopped
 * with the activity's resume and pause, alongside location updates.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvonex.lab.ar.social.FacebookProvider;
import com.galvonex.lab.ar.social.PlurkLoginHelper;
import com.galvonex.lab.ar.social.PlurkOAuthBase;
import com.galvonex.lab.ar.social.TwitterProvider;
import com.galvonex.lab.ar.social.YahooProvider;
import com.galvonex.lab.ar.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPConfigSocialPane extends Activity {
	private static final String logTag = SPConfigSocialPane.class.getSimpleName();

	// / properties
	private String loginText;
	/**
	 * Both labels are loaded in onCreate and must be set before setupList runs, since the row
	 * labels are built from them.
	 */
	private String logoutText;
	/**
	 * Holds the negation of each provider's needsSignIn(), and statusText maps true to the logout
	 * text. Index order matches providers.
	 */
	boolean[] loggedIn;
	String[] titles;
	ListView listView;
	/**
	 * Slots 0 to 3 hold the Facebook, Yahoo, Plurk and Twitter providers; onPause and onResume
	 * cast slot 0 to FacebookProvider, so that slot must keep that type.
	 */
	PlurkOAuthBase[] providers;
	/**
	 * refreshStatus dereferences every entry, so each slot must hold the matching row's status
	 * view before it is called.
	 */
	TextView[] statusViews;

	/**
	 * Keys for each row map; SimpleAdapter pairs them by position with the img, txt_title and
	 * txt_status view ids given in setupList.
	 */
	private static final String[] mapKeys = {
			"img", "title", "status"
	};

	// / procedures
	private String statusText(boolean login) {
		// The label names the action available, so a provider that is signed in shows the logout
		// text.
		return login ? logoutText : loginText;
	}
	
	/**
	 * Builds one map per provider in index order, so row i of the list matches providers[i],
	 * titles[i] and loggedIn[i]; the list is fixed at full parent width and 180 dp high.
	 */
	private void setupList() {
		listView = (ListView) findViewById(
				AppUtils.getResourceId(this,
						"id", "list_id"));
		CommonUtils.setSize(listView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				CommonUtils.dpToPx(180));
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(
				new SocialItemClickListener(this));

		List<Map<String, Object>> aList =
				new ArrayList<Map<String, Object>>();
		
		Map<String, Object> m1 = new HashMap<String, Object>();
		m1.put(mapKeys[0],
				AppUtils.getResourceId(this,
						"drawable", "facebook_icon"));
		m1.put(mapKeys[1], titles[0]);
		m1.put(mapKeys[2], statusText(loggedIn[0]));
		aList.add(m1);
		
		Map<String, Object> m2 = new HashMap<String, Object>();
		m2.put(mapKeys[0],
				AppUtils.getResourceId(this,
						"drawable", "yahoo_icon"));
		m2.put(mapKeys[1], titles[1]);
		m2.put(mapKeys[2], statusText(loggedIn[1]));
		aList.add(m2);
		
		Map<String, Object> m3 = new HashMap<String, Object>();
		m3.put(mapKeys[0],
				AppUtils.getResourceId(this,
						"drawable", "plurk_icon"));
		m3.put(mapKeys[1], titles[2]);
		m3.put(mapKeys[2], statusText(loggedIn[2]));
		aList.add(m3);
		
		Map<String, Object> m4 = new HashMap<String, Object>();
		m4.put(mapKeys[0],
				AppUtils.getResourceId(this,
						"drawable", "twitter_icon"));
		m4.put(mapKeys[1], titles[3]);
		m4.put(mapKeys[2], statusText(loggedIn[3]));
		aList.add(m4);
		
		ListAdapter simpleAdapter = 
				new SimpleAdapter(this, aList,
						AppUtils.getResourceId(this,
								"layout", "config_social_list"),
						mapKeys, new int[]{
							AppUtils.getResourceId(this,
									"id", "img"),
							AppUtils.getResourceId(this,
									"id", "txt_title"),
							AppUtils.getResourceId(this,
									"id", "txt_status"),
						});
		listView.setAdapter(simpleAdapter);
		// Posting defers the task until the list view processes its queue, which is after onCreate
		// has returned.
		listView.post(new SocialStatusInitTask(this));
	}
	
	/**
	 * True (signed in) selects the login colour resource and false the logout one, the reverse of
	 * the pairing statusText uses for its labels.
	 */
	private int statusColor(boolean status) {
		return getResources()
				.getColor(
						status ? 
						AppUtils.getResourceId(this, "color", "config_social_login_color"):
						AppUtils.getResourceId(this, "color", "config_social_logout_color")
				);
	}
	
	/**
	 * Re-queries needsSignIn for each provider, updating loggedIn in place, so every label and
	 * colour is redrawn to match the current sign-in state.
	 */
	final void refreshStatus() {
		int size = providers.length;
		for (int i = 0; i < size; i++) {
			loggedIn[i] = !providers[i].needsSignIn();
			statusViews[i].setText(statusText(loggedIn[i]));
			statusViews[i].setTextColor(statusColor(loggedIn[i]));
			statusViews[i].invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "layout", "config_social"));
		
		// Initialization
		providers = new PlurkOAuthBase[4];
		// Every parallel array is sized from providers, keeping index i aligned across all of
		// them.
		loggedIn = new boolean[providers.length];
		titles = new String[providers.length];
		statusViews = new TextView[providers.length];
		
		providers[0] = new FacebookProvider(this);
		providers[1] = new YahooProvider(this);
		providers[2] = new PlurkLoginHelper(this);
		providers[3] = new TwitterProvider(this);
		
		// Initial state only; refreshStatus recomputes these values the same way.
		loggedIn[0] = !providers[0].needsSignIn();
		loggedIn[1] = !providers[1].needsSignIn();
		loggedIn[2] = !providers[2].needsSignIn();
		loggedIn[3] = !providers[3].needsSignIn();
		
		titles[0] = getString(AppUtils.getResourceId(this, "string", "post_facebook"));
		titles[1] = getString(AppUtils.getResourceId(this, "string", "post_yahoo"));
		titles[2] = getString(AppUtils.getResourceId(this, "string", "post_plurk"));
		titles[3] = getString(AppUtils.getResourceId(this, "string", "post_twitter"));
		
		loginText = getString(AppUtils.getResourceId(this, "string", "post_login"));
		logoutText = getString(AppUtils.getResourceId(this, "string", "post_logout"));
		
		// setupList reads loggedIn, titles and both labels, so it must come after all of them are
		// set.
		setupList();
		// Posted after the init task queued in setupList, so it runs after that task on the same
		// view's queue.
		listView.post(new SocialRefreshTask(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		((FacebookProvider) providers[0]).stopListening();
		// Location updates are stopped here and restarted in onResume, so they run only while this
		// pane is in the foreground.
		AppUtils.stopLocation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		((FacebookProvider) providers[0]).startListening();
		AppUtils.startLocation(this);
	}
}
