/*
 * Abstract map-activity base that turns a selection in a menu-node tree into a search, a link or
 * file launch, a local database lookup or a list screen, and drives the share, sign-in and
 * sign-out flow for the provider codes FB, TT, PK and YD. navigateNode is the hub: it resolves the
 * current node, checks a minimum version, calls loadShareInfo to set shareType, then runs exactly
 * one branch chosen by node state and type. shareType is the shared state read by startShare,
 * startLogout, the context menu and the dialog texts; a comma in it means several providers, so
 * the user picks one from the context menu, whose handler posts shareRunnable. handleLaunchState
 * consumes pending launch data from DeepLinkRouter and ends in onServiceSelected, selectNode,
 * restoreState or a sync request. Subclasses fill in the empty hooks such as restoreState,
 * onServiceSelected, onNodeSelected and onSuperKeyword.
 */
package com.galvonex.lab.augmentedreality;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galvonex.lab.ar.map.GeoCoordinate;
import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.DeviceNode;
import com.galvonex.lab.ar.model.ExtraParamItem;
import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.LinkNode;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.model.MethodItem;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.DialogListener;
import com.galvonex.lab.ar.search.NearbySearch;
import com.galvonex.lab.ar.search.NearbySearchRequester;
import com.galvonex.lab.ar.search.PoiSearch;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.social.FacebookProvider;
import com.galvonex.lab.ar.social.PlurkLoginHelper;
import com.galvonex.lab.ar.social.TwitterProvider;
import com.galvonex.lab.ar.social.YahooProvider;
import com.galvonex.lab.ar.util.CommonUtils;
import com.google.android.maps.MapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provide share post services
 */
public abstract class SPSocialActivity extends MapActivity {
	@SuppressWarnings("unused")
	private static final String TAG = SPSocialActivity.class.getSimpleName();
	/**
	 * Set on the first pending launch code this instance handles, so the segment check in
	 * handleLaunchState runs at most once per activity instance.
	 */
	private boolean firstLaunchChecked;
	
	/**
	 * Dialog ids for showDialog; onCreateDialog builds version_expired,
	 * no_service_response_no_location and no_demo_mode itself and hands the other ids to
	 * buildDialog.
	 */
	public static final int deprecated_dlg_confirm_delete = 5801;
	public static final int dlg_confirm_delete = 5802;
	public static final int version_expired = 5803;
	public static final int no_service_response_no_location = 5804;
	public static final int no_demo_mode = 5805;

	/**
	 * Created with this activity during field initialisation; the generic search branch of
	 * navigateNode sets its node id and listener, then enables location.
	 */
	protected NearbySearchRequester searchManager = new NearbySearchRequester(this);

	// Every reader takes a true flag as "no map": it holds whether the maps library is missing.
	protected boolean hasMapSupport = !AppUtils.isMapSupported();
	/**
	 * Used to queue shareRunnable so the share starts later on the handler's looper rather than
	 * inside the current click or menu callback.
	 */
	protected Handler uiHandler = new Handler();
	/**
	 * Message 2 on this handler is the sync request; it is sent only while syncEnabled is true.
	 */
	protected Handler syncHandler;
	protected Runnable shareRunnable;
	protected final int modeDefault = 0;
	protected final int modeList = 1;
	protected final int modeMap = 2;
	
	/**
	 * One-shot flag read by navigateNode: when set, the next signed-in visit to a single-child
	 * node clears it instead of showing dlg_confirm_delete.
	 */
	protected boolean skipDialog;
	
	/**
	 * Gates both requestSync and the sync branch of handleLaunchState.
	 */
	protected boolean syncEnabled;
	
	/**
	 * navigateNode looks currentNodeId up in rootNode, uses favoriteNode for ids containing "_s"
	 * when pref_favorite_node is on, and in the "db" branch takes the service item from mainNode,
	 * or from mainServiceNode when mainNode is null.
	 */
	protected MenuNode mainNode, rootNode, favoriteNode;
	
	protected InfoItem mainServiceNode;
	
	protected String currentNodeId;
	
	protected String upgradeMessage;
	
	/**
	 * First QueryParams slot of the generic search: the slot itself holds searchScope and the
	 * node's parameters fill base+1, base+2 and so on; the list branch resets the count back to
	 * this value.
	 */
	protected int searchIndexBase;
	
	protected DialogListener searchResult;
	
	/**
	 * When non-null, a clone with currentNodeId appended goes to the list activity as "nodelist";
	 * cloning leaves this field unchanged across visits.
	 */
	protected ArrayList nodeList;

	/**
	 * Selected and clicked from code when the menu source equals 5206 in navigateNode.
	 */
	protected Button actionButton;

	/**
	 * Created on first use by resolveShareHandler and reused after that, so each provider keeps
	 * one instance per activity.
	 */
	protected FacebookProvider facebookShare;
	protected TwitterProvider twitterShare;
	protected PlurkLoginHelper plurkShare;
	protected YahooProvider yahooDiguShare;
	
	/**
	 * Text of the node's OAuth item, written by loadShareInfo only when the node has one.
	 */
	protected String shareTarget;

	/**
	 * Set true by handleClick just before it starts a share.
	 */
	boolean clickPending;
	
	/**
	 * False for an empty string or the literal "none", true otherwise, e.g. "FB" gives true; a
	 * null argument throws NullPointerException from length().
	 */
	protected static final boolean isSet(String str) {
		return str.length() != 0 && !str.equals("none");
	}
	
	public SPSocialActivity() {
		// Both objects receive this instance; the handler binds to the looper of the thread that
		// constructs the activity.
		syncHandler = new ActionCoverHandler(this);
		shareRunnable = new AuthTask(this);
	}

	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Handles a pending launch action, a state restore request or a pending sync.
	 */
	protected void handleLaunchState() {
		// With a pending code, types 0 to 5 are handled and any other type is dropped. A
		// four-character prefix names a main service: it is stored, reported by index through
		// onServiceSelected, and for type 0 the stored launch data is cleared. Any other prefix is
		// looked up under the stored main service and then navigated to with selectNode.
		DeepLinkRouter launchContext = DeepLinkRouter.getInstance();
		
		if (launchContext.isCodePending()) {
			ServiceConfig instance = ServiceConfig.getInstance();
			instance.ensureLoaded();
			MenuNode settingsMenu = instance.getSettings();
			
			int actionType = launchContext.getActionCode(this);
			String actionCode;
			
			switch (actionType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (!firstLaunchChecked) {
					firstLaunchChecked = true;
					if (settingsMenu.findDescendant(launchContext.getSegment()) == null) {
						showDialog(no_demo_mode);
						// This break leaves the switch, so no prefix is taken after a failed check
						// and only the dialog remains.
						break;
					}
				}
				
				actionCode = launchContext.takeNextPrefix(this);
				// Prefix length picks the level: four characters select a main service; otherwise
				// the code must exist under the current main service.
				if (actionCode.length() == 4) {
					if (settingsMenu.getChildByKey(actionCode) == null) {
						showDialog(no_demo_mode);
						break;
					}

					Preferences.setString(this, "pref_main_serv_id", actionCode);
					onServiceSelected(settingsMenu.indexOfKey(actionCode));
					
					if (actionType == 0)
						launchContext.clearStored(this);
				} else {
					// Reads the main service id stored earlier in pref_main_serv_id, either by a
					// previous four-character code or elsewhere in the application.
					InfoItem index = (InfoItem) settingsMenu.getChildByKey(Preferences.getString(this, "pref_main_serv_id"));
					if (index.findDescendant(actionCode) == null) {
						showDialog(no_demo_mode);
						break;
					}
					
					// Only an eight-character code is stored as the sub-service id; codes of other
					// lengths are navigated to without being saved.
					if (actionCode.length() == 8)
						Preferences.setString(this, "pref_sub_serv_id", actionCode);
					selectNode(actionCode);
				}
				break;
				
			default:
				break;
			}
			
		} else {
			// Without a pending code, action code 4 restores state from the launch query parsed
			// with "=" and "&" as separators; a missing query passes null, so restoreState must
			// accept null.
			if (launchContext.getActionCode(this) == 4) {
				String params = launchContext.getQuery();
				restoreState(params == null ? null : CommonUtils.parseBundle(params, "=", "&", true));
			} else if (syncEnabled) {
				// Stored launch data is cleared before sync is requested, so the next call sees no
				// leftover action.
				launchContext.clearStored(this);
				syncHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Hook with an empty default; params may be null as explained in handleLaunchState.
	 */
	protected void restoreState(Bundle params) {
	}
	
	protected final void requestSync() {
		if (syncEnabled)
			syncHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Receives the position of the service key among the settings children, not the key itself.
	 */
	protected void onServiceSelected(int subId) {
	}

	String shareType;

	/**
	 * Set assigned share Type from menu id
	 * @param menuId
	 */
	public void setShareTypeFromMenu(int menuId) {
		// Either the share menu id or the oauth id of a provider gives the same code; any other id
		// sets shareType to null. Resource ids are looked up by name on every call.
		if (menuId == AppUtils.getResourceId(this, "id", "menu_share_facebook") || menuId == AppUtils.getResourceId(this, "id", "oauth_facebook")) {
			shareType = "FB";
		} else if (menuId == AppUtils.getResourceId(this, "id", "menu_share_twitter") || menuId == AppUtils.getResourceId(this, "id", "oauth_twitter")) {
			shareType = "TT";
		} else if (menuId == AppUtils.getResourceId(this, "id", "menu_share_plurk") || menuId == AppUtils.getResourceId(this, "id", "oauth_plurk")) {
			shareType = "PK";
		} else if (menuId == AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu") || menuId == AppUtils.getResourceId(this, "id", "oauth_yahoo_digu")) {
			shareType = "YD";
		} else {
			shareType = null;
		}
	}
	
	protected com.galvonex.lab.ar.social.PlurkOAuthBase resolveShareHandler(com.galvonex.lab.ar.social.PlurkOAuthBase oauth) {
		// Works from selectedMenuId rather than from an argument. A handler of the matching type
		// is returned unchanged; otherwise the cached provider is created if needed and returned.
		// For an id matching no provider the argument comes back as passed, so a call with null
		// then returns null.
		int menuId = selectedMenuId;
		if (menuId == AppUtils.getResourceId(this, "id", "menu_share_facebook") || menuId == AppUtils.getResourceId(this, "id", "oauth_facebook")) {
			if (!(oauth instanceof com.galvonex.lab.ar.social.FacebookProvider)) {
				oauth = facebookShare == null ? (facebookShare = new FacebookProvider(this)) : facebookShare;
				// Runs on every swap to this provider, including when the cached instance is
				// reused.
				facebookShare.startListening();
			}
		} else {
			if (menuId == AppUtils.getResourceId(this, "id", "menu_share_twitter") || menuId == AppUtils.getResourceId(this, "id", "oauth_twitter")) {
				if (!(oauth instanceof com.galvonex.lab.ar.social.TwitterProvider)) {
					oauth = twitterShare == null ? (twitterShare = new TwitterProvider(this)) : twitterShare;
				}
			} else {
				if (menuId == AppUtils.getResourceId(this, "id", "menu_share_plurk") || menuId == AppUtils.getResourceId(this, "id", "oauth_plurk")) {
					if (!(oauth instanceof com.galvonex.lab.ar.social.PlurkLoginHelper)) {
						oauth = plurkShare == null ? (plurkShare = new PlurkLoginHelper(this)) : plurkShare;
					}
				} else if (menuId == AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu") || menuId == AppUtils.getResourceId(this, "id", "oauth_yahoo_digu")) {
					if (!(oauth instanceof com.galvonex.lab.ar.social.YahooProvider)) {
						oauth = yahooDiguShare == null ? (yahooDiguShare = new YahooProvider(this)) : yahooDiguShare;
					}
				}
			}
		}
		return oauth;
	}

	/**
	 * Starts share interface.
	 */
	protected void startShare(View menuSrc) {
		// Recorded because the context-menu callbacks return early while contextView is null. A
		// combined type such as "FB,TT" opens the context menu so the user picks one; a single
		// code is mapped to its menu id and the share is queued. shareType must be non-null here.
		contextView = menuSrc;
		if (shareType.contains(",")) {
			if (menuSrc != null)
				menuSrc.showContextMenu();

		} else {
			selectedMenuId = getShareMenuId(shareType);
			uiHandler.post(shareRunnable);
		}
	}
	
	/**
	 * Signs out of the selected share service, or lets the user pick one when several are offered.
	 */
	void startLogout(View menuSrc) {
		if (shareType.contains(",")) {
			if (menuSrc != null)
				menuSrc.showContextMenu();

		} else {
			// Same single-code mapping as startShare; the completion listener is attached before
			// the logout request so that the request's completion reaches LogoutCallback.
			selectedMenuId = getShareMenuId(shareType);
			com.galvonex.lab.ar.social.PlurkOAuthBase oauth = resolveShareHandler(null);
			oauth.setCompleteListener(new LogoutCallback(this, oauth));
			oauth.requestLogout();
		}
	}
	
	/**
	 * Input read by resolveShareHandler; written by startShare, startLogout, getShareHandler and
	 * onContextItemSelected.
	 */
	protected int selectedMenuId;
	View contextView;
	
	protected void onShareSetup(com.galvonex.lab.ar.social.PlurkOAuthBase oauth) {
	}
	
	protected void selectNode(String targetId) {
		currentNodeId = targetId;
		// false marks a navigation that is not a return from sign-in, so a node with an OAuth item
		// starts the share flow.
		navigateNode(false);
	}
	
	protected void handleClick(View view) {
		clickPending = true;
		startShare(view);
	}
	
	protected void onNodeSelected(MenuNode node) {
	}
	
	/**
	 * Takes action for a selected node
	 * @param signedIn true when called after sign-in, with the share session in place
	 */
	protected void navigateNode(boolean signedIn) {
		// Order matters here. loadShareInfo runs before every other branch, even when signedIn is
		// true. It clears shareType and sets it again only if the node has an OAuth item, so later
		// share code always sees the type of this node.
		MenuNode currNode;
		String key;
		
		// A positive menu source or no current id means the root node itself is handled; otherwise
		// the id picks a child of rootNode, or favoriteNode when the id contains "_s" and
		// pref_favorite_node is on.
		int source = getMenuSource();
		if (source > 0 || currentNodeId == null) {
			currNode = rootNode;
		} else {
			key = currentNodeId;
			currNode = (key.contains("_s") && Preferences.isEnabled(this, "pref_favorite_node")) ? favoriteNode : (MenuNode) rootNode.getChildByKey(key);
		}
		
		key = currNode.getNodeType();
			
		// Id and type are stored before the version check, so they persist even when that check
		// stops navigation.
		Preferences.setString(this, "pref_sub_serv_id", currNode.getId());
		Preferences.setString(this, "pref_sub_serv_type", key);
		String selection = "";
		
		if (key.equals("toolbar")) {
			// A toolbar with exactly one child is replaced by the item its IndexedNode points at,
			// using the caption as an integer index; the toolbar title is kept in selection and
			// later labels the search location.
			if (currNode.getChildren().size() == 1) {
				selection = currNode.getTitle();
				IndexedNode indexed = (IndexedNode) currNode.getChildAt(0);
				currNode = (MenuNode) indexed.getItem(Integer.parseInt(indexed.getCaption()));
				key = currNode.getNodeType();
			}
		}
		
		String minVersion = currNode.getMinVersion();
		// Versions compare as floats: "1.5" against a minimum of "1.10" gives 1.5 < 1.1, which is
		// false, so that node counts as supported. A null or empty minimum becomes 0, which passes
		// for any non-negative version.
		float currentVersion = Float.valueOf(AppUtils.versionName);
		float requiredVersion = Float.valueOf((minVersion == null || minVersion.length() == 0) ? "0" : minVersion);
		
		if (currentVersion < requiredVersion) {
			// The two format arguments are the current and the required version; onCreateDialog
			// reads upgradeMessage when it builds version_expired.
			upgradeMessage = String.format((getString(AppUtils.getResourceId(this, "string", "main_need_upgrade")) + "\n\n" + getString(AppUtils.getResourceId(this, "string", "main_go_to_market"))),
					currentVersion, requiredVersion);
			showDialog(version_expired);
			return;
		}
		
		String picked = shareType;
		boolean shareDialog = loadShareInfo(currNode);
		// After sign-in, the service picked before it is kept when the node offers several.
		if (signedIn && shareDialog)
			shareType = picked;
		
		// Only the first matching branch runs: an unsigned-in OAuth node starts the share, a
		// signed-in single-child node asks for confirmation, then menu source 5206, then the node
		// type decides.
		if (shareDialog && !signedIn)
			startShare(listView);
		else if (signedIn && currNode.getChildren().size() == 1) {
			if (skipDialog)
				skipDialog = false;
			else
				showDialog(dlg_confirm_delete);
		}
		else if (source == 5206 && actionButton != null) {
			actionButton.setSelected(true);
			actionButton.performClick();
		}
		else if (key.equals("depend")) {
			onNodeSelected(currNode);
		}
		else if (key.equals("search") && !currNode.allItemsNonInput()) {
			AppInfo node = (AppInfo) currNode.getChildAt(0);
			String type;
			if (node == null)
				type = "";
			else
				type = node.getKey();
				
			if (type.equals("SuperKeyword")) {
				onSuperKeyword();
				// Called again after the hook so launch data pending at this point is still
				// consumed.
				handleLaunchState();
				
			} else if (type.equals("link")) {
				LinkNode linkNode = (LinkNode) node;
				// The root node's data source is appended to the URL, with null treated as "".
				// When a launch action exists, a query value under the link's key replaces the
				// URL, and the stored launch data is cleared in every case.
				key = rootNode.getDataSource();
				String url = linkNode.getCaption();
				if (key == null) key = "";
				
				DeepLinkRouter launchContext = DeepLinkRouter.getInstance();
				if (launchContext.hasAction(this)) {
					String params = launchContext.getQuery();
					if (params != null) {
						Bundle data = CommonUtils.parseBundle(params, "=", "&", true);
						String paramKey = linkNode.getKey();
						if (data.containsKey(paramKey))
							url = data.getString(paramKey);
					}
					
					launchContext.clearStored(this);
				}

				if (linkNode.isTypeThree()) {
					// Type three opens the transformed URL outside the app; other links go to the
					// activity class the application returns for 5, with extras for title, toolbar
					// and link-out.
					Intent launch = new Intent("android.intent.action.VIEW", Uri.parse(((SPApp) getApplication()).transformUrl(url) + key));
					startActivity(launch);
				} else {
					Intent launch = new Intent(this, ((SPApp) getApplication()).getActivityClass(5));
					launch.putExtra("moreurl", true);
					launch.putExtra("title", currNode.getTitle());
					launch.putExtra("url", ((SPApp) getApplication()).transformUrl(url) + key);
					launch.putExtra("toolbar", linkNode.isTypeOne());
					launch.putExtra("linkout", linkNode.isTypeTwo());
					startActivity(launch);
				}
				
			} else if (type.equals("openLink")) {
				Intent launch = new Intent("android.intent.action.VIEW", Uri.parse(((SPApp) getApplication()).transformUrl(((LinkNode) node).getCaption())));
				startActivity(launch);
				
			} else if (type.equals("fileLink")) {
				LinkNode linkNode = (LinkNode) node;
				key = rootNode.getDataSource();
				String url = linkNode.getCaption();
				if (key == null) key = "";
				Intent launch = new Intent(this, ((SPApp) getApplication()).getActivityClass(5));
				launch.putExtra("moreurl", true);
				launch.putExtra("title", currNode.getTitle());
				launch.putExtra("url", "file:///android_asset/" + getString(AppUtils.getResourceId(this, "string", "webpages_root_folder")) + File.separator + getString(AppUtils.getResourceId(this, "string", "webpages_locale_folder")) + File.separator + url + key);
				launch.putExtra("toolbar", linkNode.isTypeOne());
				launch.putExtra("linkout", linkNode.isTypeTwo());
				startActivity(launch);
				
			} else {
				// Generic search: each child parameter fills the next QueryParams slot. With
				// searchIndexBase 10, searchScope goes to 10, the first parameter to 11, the
				// second to 12.
				Map paramMap = currNode.getChildren();
				Set<String> paramKeys = paramMap.keySet();
				Iterator<String> keyIter = paramKeys.iterator();
				AppInfo param;
				String paramType;
				
				QueryParams qbuilder = QueryParams.getInstance();
				
				int count = 0;
				qbuilder.setEntry(searchIndexBase, "searchScope", currNode.getImageUrl(), false);
								
				while (keyIter.hasNext()) {
					param = (AppInfo) paramMap.get(keyIter.next());
					paramType = param.getKey();
					
					if (paramType.equals("class") || paramType.equals("para")) {
						qbuilder.setEntry(searchIndexBase + (++count), ((ExtraParamItem) param).getText(), ((ExtraParamItem) param).getCaption(), false);
						
						if (((ExtraParamItem) param).getText().equals("ll")) {
							// An "ll" parameter holds "lat*lon"; for example "25.03*121.56"
							// becomes latitude 25.03 and longitude 121.56 and is set as the search
							// location labelled with selection.
							String[] geoCode = ((ExtraParamItem) param).getCaption().split("\\*");
							float lat = Float.parseFloat(geoCode[0]), lon = Float.parseFloat(geoCode[1]);
							NearbySearch.getInstance().setSearchLocation(new GeoCoordinate(lat, lon), selection);
						}
					} else if (paramType.equals("device")) {
						qbuilder.setEntry(searchIndexBase + (++count), ((DeviceNode) param).getText(), ((DeviceNode) param).getTitle(), false);
					} else if (paramType.equals("OAuth")) {
						// The value comes from the application's profile cache for the current
						// share type, read under the parameter name held in the item's text.
						Map user = (Map) ((SPApp) getApplication()).getProfileCache().get(getShareType());
						String paramName = ((DeviceNode) param).getText();
						String userId = (String) user.get(paramName);
						qbuilder.setEntry(searchIndexBase + (++count), paramName, userId, false);
					}
					
				}
				
				NearbySearch search = NearbySearch.getInstance();
				
				// With no OAuth item and no session id, headers are cleared and oauthId stays 0.
				// Otherwise the handler for selectedMenuId asks the search to prepare its request,
				// falling back to the handler for the id derived from the session-id string when
				// resolveShareHandler returns null.
				key = search.getSessionId();
				int oauthId;
				
				if (!shareDialog && key == null) {
					oauthId = 0;
					search.setHeaders((Map) null);
				} else {
					com.galvonex.lab.ar.social.PlurkOAuthBase oauth = resolveShareHandler(null);
					
					oauthId = shareDialog ? getCurrentOAuthId() : 0;
					(oauth == null ? getShareHandler(getOAuthId(key)) : oauth).request(search, searchManager);
				}
				
				// A node without an OAuth item always stores 0.
				Preferences.setInt(this, "pref_oauth_id", shareDialog ? oauthId : 0);
				
				// Item-level "appsearch" and "poisearch" entries override the HTTP method and
				// session id; without them the configured default method and a null session apply.
				// This overwrites the session id read above, so the next navigation sees this
				// node's value.
				MethodItem appSearch = (MethodItem) currNode.findItemByType("appsearch");
				
				search.setHttpMethod(appSearch == null ? ServiceConfig.getInstance().getAppSearchMethod() : appSearch.getMethod());
				search.setSessionId(appSearch == null ? null : appSearch.getValue());
				
				appSearch = (MethodItem) currNode.findItemByType("poisearch");
				
				PoiSearch.getInstance().setHttpMethod(appSearch == null ? ServiceConfig.getInstance().getPoiSearchMethod() : appSearch.getMethod());
				PoiSearch.getInstance().setSessionId(appSearch == null ? null : appSearch.getValue());
				
				searchManager.setNodeId(currNode.getId(), currNode.getImageUrl());
				searchManager.setListener(searchResult);
				// Location is enabled last, after node id and listener are set, so results reach
				// searchResult for this node.
				searchManager.enableLocation();
			}

		} else if (key.equals("db")) {
			NearbySearch search = NearbySearch.getInstance();
			// The location is refreshed first; with none available a dialog is shown and the
			// method returns before the database is opened.
			search.refreshLocation();
			if (search.getLocation() == null) {
				showDialog(no_service_response_no_location);
				return;
			}
			
			PlaceDao qString = new PlaceDao(this);
			
			InfoItem serv;
			if (mainNode == null)
				serv = mainServiceNode;
			else
				serv = (InfoItem) mainNode.getChildByKey(currNode.getId().replace("_s", ""));
			
			QueryParams qbuilder = QueryParams.getInstance();
			// After clear each entry is written at the current count, so the four entries follow
			// one another from that position.
			qbuilder.clear();

			qbuilder.setEntry(qbuilder.getCount(), "index", serv.getNodeId(), false);
			qbuilder.setEntry(qbuilder.getCount(), "dev", "android", false);
			qbuilder.setEntry(qbuilder.getCount(), "para", serv.getDetail(), false);
			qbuilder.setEntry(qbuilder.getCount(), "searchScope", currNode.getImageUrl(), false);
			
			String query = qString.buildNearbyJson(currNode.getId().replace("_s", ""), search.getLocation());
			// The results activity opens only for a non-empty query that the search accepts; the
			// cursor is closed either way.
			if (query != null && query.length() > 0 && search.loadResponse(query)) {
				Intent launch = new Intent(this, ((SPApp) getApplication()).getActivityClass(3));
				launch.putExtra("pref_sub_serv_type", key);
				startActivity(launch);
			}
			qString.closeCursor();
			
			searchManager.setNodeId(currNode.getId(), currNode.getImageUrl());
		} else {
			// Resetting the count to searchIndexBase drops any entries stored above the base
			// before the list activity starts.
			QueryParams.getInstance().setCount(searchIndexBase);
			Intent launch = new Intent(this, ((SPApp) getApplication()).getActivityClass(2));
			if (nodeList != null) {
				ArrayList array = (ArrayList) nodeList.clone();
				array.add(currentNodeId);
				launch.putStringArrayListExtra("nodelist", array);
			} else
				launch.putExtra("pref_sub_serv_type", key);
			startActivity(launch);
		}
	}
	
	protected int getShareMenuId(String shareType) {
		// Needs an exact single code, so "FB,TT" or null-free unknown text maps to 0.
		return shareType.equals("FB") ? AppUtils.getResourceId(this, "id", "menu_share_facebook") : shareType.equals("TT") ? AppUtils.getResourceId(this, "id", "menu_share_twitter") : shareType.equals("PK") ? AppUtils.getResourceId(this, "id", "menu_share_plurk") : shareType.equals("YD") ? AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu") : 0;
	}
	
	/**
	 * Resolves the share handler for a menu id.
	 * @param id
	 */
	protected com.galvonex.lab.ar.social.PlurkOAuthBase getShareHandler(int id) {
		// Changes selectedMenuId as a side effect, so later resolveShareHandler calls use this id
		// too.
		selectedMenuId = id;
		return resolveShareHandler(null);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (contextView == null)
			return;
		
		// Every inflated item is hidden and disabled first, then each provider whose code appears
		// in shareType is shown; "FB,PK" leaves two items visible.
		menu.setHeaderTitle(getString(AppUtils.getResourceId(this, "string", "menu_oauth_title")));

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(AppUtils.getResourceId(this, "menu", "oauth_menus"), menu);
		int cnt = menu.size();
		MenuItem item;

		for (int i = 0; i < cnt; i++) {
			item = menu.getItem(i);
			item.setVisible(false);
			item.setEnabled(false);
		}

		String type = getShareType();
		
		if (type != null && type.contains("FB")) {
			item = menu.findItem(AppUtils.getResourceId(this, "id", "menu_share_facebook"));
			if (item != null) {
				item.setVisible(true);
				item.setEnabled(true);
			}
		}

		if (type != null && type.contains("TT")) {
			item = menu.findItem(AppUtils.getResourceId(this, "id", "menu_share_twitter"));
			if (item != null) {
				item.setVisible(true);
				item.setEnabled(true);
			}
		}

		if (type != null && type.contains("PK")) {
			item = menu.findItem(AppUtils.getResourceId(this, "id", "menu_share_plurk"));
			if (item != null) {
				item.setVisible(true);
				item.setEnabled(true);
			}
		}

		if (type != null && type.contains("YD")) {
			item = menu.findItem(AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu"));
			if (item != null) {
				item.setVisible(true);
				item.setEnabled(true);
			}
		}
	}
	
	public void setShareType(String type) {
		shareType = type;
	}
	
	protected int getCurrentOAuthId() {
		return getOAuthId(shareType);
	}
	
	public String getShareType() {
		return shareType;
	}
	
	protected void onSuperKeyword() {
		
	}
	
	public int getOAuthId(String type) {
		// Same mapping as getShareMenuId but to the oauth ids; unknown codes give 0.
		return type.equals("FB") ? AppUtils.getResourceId(this, "id", "oauth_facebook") : type.equals("TT") ? AppUtils.getResourceId(this, "id", "oauth_twitter") : type.equals("PK") ? AppUtils.getResourceId(this, "id", "oauth_plurk") : type.equals("YD") ? AppUtils.getResourceId(this, "id", "oauth_yahoo_digu") : 0;
	}
	
	/**
	 * Load oauth information from a menu node.
	 * @param node
	 * @return
	 */
	protected boolean loadShareInfo(MenuNode node) {
		// Cleared first so a node without an OAuth item leaves shareType null; shareTarget keeps
		// its earlier value in that case.
		shareType = null;
		
		DeviceNode deviceNode = node.findOAuthItem();
		if (deviceNode == null) return false;
		
		shareTarget = deviceNode.getText();
		shareType = deviceNode.getTitle();

		return true;
	}
	
	public int getMenuSource() {
		return menuSource;
	}

	private int menuSource;

	public void setMenuSource(int menuSource2) {
		menuSource = menuSource2;
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true in every case; only the four share menu ids act, each setting shareType
		// from the id and queueing the share.
		if (contextView == null)
			return true;
		int menuItemId = item.getItemId();

		if (menuItemId == AppUtils.getResourceId(this, "id", "menu_share_facebook") || menuItemId == AppUtils.getResourceId(this, "id", "menu_share_twitter") || menuItemId == AppUtils.getResourceId(this, "id", "menu_share_plurk") || menuItemId == AppUtils.getResourceId(this, "id", "menu_share_yahoo_digu")) {
			selectedMenuId = menuItemId;
			setShareTypeFromMenu(selectedMenuId);
			uiHandler.post(shareRunnable);
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dlg;
		Dialog resDlg;
		
		// Builds each dialog once per id; onPrepareDialog refreshes the texts on later shows.
		// Unknown ids go to buildDialog with no view, which can return null.
		switch (id) {
		case version_expired:
			dlg = new AlertDialog.Builder(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(upgradeMessage);
			dlg.setCancelable(true);
			dlg.setPositiveButton(getString(android.R.string.ok), new ExitDialogListener(this));
			dlg.setNegativeButton(getString(android.R.string.cancel), new ExitDialogCancelListener(this));
			resDlg = dlg.create();
			break;
			
		case no_service_response_no_location:
			dlg = new AlertDialog.Builder(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(getString(AppUtils.getResourceId(this, "string", "search_dial_response_no_location")));
			dlg.setCancelable(true);
			dlg.setPositiveButton(getString(android.R.string.ok), new ExitDialogCancelListener(this));
			resDlg = dlg.create();
			break;
			
		case no_demo_mode:
			dlg = new AlertDialog.Builder(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(getString(AppUtils.getResourceId(this, "string", "main_need_update")));
			dlg.setCancelable(true);
			dlg.setPositiveButton(getString(android.R.string.ok), new ExitDialogListener(this));
			resDlg = dlg.create();
			break;
			
		default:
			resDlg = buildDialog(id, null);
		}
		
		return resDlg;
	}
	
	/**
	 * Create a dialog for display
	 * @param id dialog id
	 * @param share view the share menu is shown for
	 * @return dialog instance, null if not found.
	 */
	protected Dialog buildDialog(int id, View share) {
		// Both messages are formatted from shareType through buildPostMessage; the share view goes
		// to the OK listener, and any other id yields null.
		AlertDialog.Builder dlg;
		Dialog resDlg = null;
		
		switch (id) {
		case dlg_confirm_delete:
			dlg = new AlertDialog.Builder(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(String.format(getString(AppUtils.getResourceId(this, "string", "post_dialog_msg")), buildPostMessage(shareType)));
			dlg.setCancelable(true);
			dlg.setPositiveButton(getString(android.R.string.ok), new DeleteConfirmListener(this, share));
			dlg.setNegativeButton(getString(android.R.string.cancel), new DialogCancelListener(this));
			resDlg = dlg.create();
			break;
			
		case deprecated_dlg_confirm_delete:
			dlg = new AlertDialog.Builder(this);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setMessage(String.format(getString(AppUtils.getResourceId(this, "string", "cust_oauth_required")), buildPostMessage(shareType)));
			dlg.setCancelable(true);
			dlg.setPositiveButton(getString(android.R.string.ok), new ShareDialogOkListener(this, share));
			dlg.setNegativeButton(getString(android.R.string.cancel), new DialogCancelListener(this));
			resDlg = dlg.create();
			break;
		}
		
		return resDlg;
	}
	
	/**
	 * Update a dialog message
	 * @param id dialog id
	 * @param dialog dialog instance
	 */
	protected void updateDialog(int id, Dialog dialog) {
		AlertDialog adialog;
		
		// Needed because shareType can change between shows while onCreateDialog builds each
		// dialog only once.
		switch (id) {
		case dlg_confirm_delete:
			adialog = (AlertDialog) dialog;
			adialog.setMessage(String.format(getString(AppUtils.getResourceId(this, "string", "post_dialog_msg")), buildPostMessage(shareType)));
			break;
			
		case deprecated_dlg_confirm_delete:
			adialog = (AlertDialog) dialog;
			adialog.setMessage(String.format(getString(AppUtils.getResourceId(this, "string", "cust_oauth_required")), buildPostMessage(shareType)));
			break;
		}
	}
	
	/**
	 * Build a message depends on current oauth
	 * @param type
	 * @return
	 */
	protected String buildPostMessage(String type) {
		// The else-if chain adds at most one provider name, checking FB, TT, PK, YD in that order,
		// so "TT,FB" yields the FB text; a type with none of the codes gives "".
		String msg = "";
		
		if (type.contains("FB")) {
			msg += (msg.length() == 0 ? "" : ", ") + getString(AppUtils.getResourceId(this, "string", "post_facebook"));
		} else if (type.contains("TT")) {
			msg += (msg.length() == 0 ? "" : ", ") + getString(AppUtils.getResourceId(this, "string", "post_twitter"));
		} else if (type.contains("PK")) {
			msg += (msg.length() == 0 ? "" : ", ") + getString(AppUtils.getResourceId(this, "string", "post_plurk"));
		} else if (type.contains("YD")) {
			msg += (msg.length() == 0 ? "" : ", ") + getString(AppUtils.getResourceId(this, "string", "post_yahoo"));
		}
		
		return msg;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The super call runs first, then the message is brought up to date with the current
		// shareType.
		updateDialog(id, dialog);
	}

	/**
	 * View passed to startShare when navigateNode must start a share before sign-in; it is
	 * assigned outside this class.
	 */
	public ListView listView;
}
