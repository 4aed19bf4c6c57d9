/*
 * Tree node of a configured menu: children are kept in an insertion-ordered map keyed by string
 * and are found by key, position, item key or depth-first search. toDisplayList turns the children
 * into two-entry row maps for a list view. For "db" nodes those rows come from favorites read
 * through PlaceDao, and the children are replaced with them. deepCopy builds copies whose child
 * maps can change independently. The type-based searches cast every child to AppInfo, so they need
 * AppInfo children.
 */
package com.galvonex.lab.ar.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.ServiceConfig;
import com.galvonex.lab.augmentedreality.PlaceDao;
import com.galvonex.lab.ar.prefs.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuNode extends FormField {

	private static final String TAG = MenuNode.class.getSimpleName();
	
	protected String label;
	protected String imageUrl;
	protected String subtitle;
	protected String dataSource;
	protected String id = "";
	/*
	 * Type of the node, such as "search", "transaction", "node" or "db".
	 */
	protected String nodeType = "";
	protected String remark = "";
	protected String tag;
	/*
	 * Child items in insertion order.
	 */
	protected Map children;
	/**
	 * Returned by toDisplayList when it holds a list; deepCopy clears it on child copies made with
	 * ignoreSource.
	 */
	private List cachedList = null;

	public MenuNode() {
		super();
		heading = "";
		id = "";
		nodeType = "";
		remark = "";
		tag = "";
		children = new LinkedHashMap();
	}

	/**
	 * Converts the key set to an array on each call; an index at or past the size gives null, and
	 * a negative index throws.
	 */
	public FormField getChildAt(int index) {
		FormField child = null;

		if (children.size() > index) {
			Object key = children.keySet().toArray()[index];
			child = (FormField) children.get(key);
		}
		return child;
	}
	
	public Object deepCopy(boolean recursive, boolean ignoreSource) {
		MenuNode item = null;
		// The copy holds the same children map until the loop below swaps in a new one.
		item = (MenuNode) clone();
		if (item != null && recursive) {
			// The copied children replace the shared map in the copy.
			Map tmp = new LinkedHashMap();
			FormField src = null;
			FormField dst = null;
			for (Object key : children.keySet()) {
				src = (FormField) children.get(key);
				// When this node's type is "node", every child must be a MenuNode, or the cast
				// below throws.
				if (!nodeType.equals("node") && !(src instanceof InfoItem)) {
					dst = (FormField) src.clone();
				} else {
					// The child's recursive flag is !ignoreSource and its own ignoreSource is
					// true, so deepCopy(true, false) gives fresh maps to this node and its
					// MenuNode children, while their MenuNode children are cloned and keep sharing
					// their maps.
					dst = (FormField) ((MenuNode) src).deepCopy(!ignoreSource, true);
					// With ignoreSource, the child copy drops its cached list and keeps sharing its own
					// children.
					if (dst != null && ignoreSource) {
						((MenuNode) dst).cachedList = null;
					}
				}
				tmp.put(key, dst);
			}
			item.children = tmp;
		}
		return item;
	}

	public List toDisplayList(Context context) {
		List list = null;
		// Node "1000" is rebuilt on every call; other nodes return cachedList when it holds a
		// list.
		if (!id.equals("1000") && cachedList != null) {
			list = cachedList;
		} else {
			String[] keys = AppInfo.MAP_KEYS;
			Map maps = null;
	
			if (nodeType.equals("db")) {
				// Needs an id of at least four characters; an id of "12345" queries favorites for
				// "1234".
				String sid = id.substring(0, 4);

				PlaceDao dao = new PlaceDao(context);
				Cursor cursor = dao.queryFavoritesBySid(sid);

				if (cursor != null && cursor.moveToFirst()) {
					// The rows replace all current children, keyed by row id, so after a non-empty
					// query the children mirror the database.
					children.clear();
					list = new ArrayList();
					do {
						FavoriteItem favorite = new FavoriteItem(
								cursor.getInt(cursor.getColumnIndex("_id")),
								cursor.getString(cursor.getColumnIndex("sid")),
								cursor.getInt(cursor.getColumnIndex("uid")),
								cursor.getInt(cursor.getColumnIndex("c")),
								cursor.getString(cursor.getColumnIndex("addr")),
								cursor.getString(cursor.getColumnIndex("u1")),
								cursor.getFloat(cursor.getColumnIndex("lat")),
								cursor.getFloat(cursor.getColumnIndex("longt")),
								cursor.getString(cursor.getColumnIndexOrThrow("createTime"))
						);
						children.put(String.valueOf(favorite.getRowId()), favorite);
						maps = new HashMap();
						maps.put(keys[0], favorite.getRowId() + "");
						maps.put(keys[1], favorite.getDisplayName());
						list.add(maps);
					} while (cursor.moveToNext());
					cursor.close();
					dao.closeAll();
				} else {
					// No rows: the result stays null and the children are left as they were.
					dao.closeAll();
				}
			} else {
				FormField child = null;
	
				list = new ArrayList();
				// A copy of the values, so the favorite entry added below joins only the returned
				// rows and never the children map.
				List valueList = new ArrayList(children.values());
				// Favorite service node of this item, added when the preference is on.
				if (this instanceof InfoItem && Preferences.isEnabled(context, "pref_favorite_node") && !children.containsKey(id + "_s")) {
					MenuNode favoriteRoot = ServiceConfig.getInstance().buildFavoriteRoot();
					child = favoriteRoot.getChildByKey(id + "_s");
					if (child != null) {
						// The display name comes from the "main_serv_fav_name" string resource.
						child.setName(context.getString(AppUtils.getResourceId(context, "string", "main_serv_fav_name")));
						valueList.add(child);
					}
				}
				for (Object item : valueList) {
					Object base = null;
					maps = null;
					if (item instanceof MenuNode) {
						maps = new HashMap();
						MenuNode node = (MenuNode) item;
						String status = "";
						maps.put(keys[0], node.getId());
						if (node.getNodeType().equals("db")) {
							List subList = node.toDisplayList(context);
							// A "db" child shows its favorite count after its display name, for
							// example "(3)" for three rows and "(0)" for none; this call queries
							// the database and refreshes that child's children.
							status = (subList == null) ? "(0)" : ("(" + String.valueOf(subList.size()) + ")");
						}
						maps.put(keys[1], node.getDisplayName() + status);
					} else if (item instanceof AppInfo) {
						base = (AppInfo) item;
						String type = ((AppInfo) base).getKey();
						// Children with these keys are left out of the list. Children that are
						// neither MenuNode nor AppInfo are skipped too.
						if (!(type.equals("class")
								|| type.equals("para")
								|| type.equals("device")
								|| type.equals("OAuth")
								|| type.equals("toolbar")
								|| type.equals("websearch")
								|| type.equals("appsearch")
								|| type.equals("poisearch")
								|| type.equals("appfile"))
						) {
							maps = new HashMap();
							// AppInfo rows put the item text at position 0, where MenuNode rows
							// put their id.
							maps.put(keys[0], ((AppInfo) base).getText());
							maps.put(keys[1], ((AppInfo) base).getDisplayName());
						}
					}
					if (maps != null) {
						list.add(maps);
					}
				}
			}
		}
		return list;
	}

	public void addChild(String key, FormField child) {
		// Putting an existing key replaces the value but keeps the key's original position in the
		// LinkedHashMap.
		children.put(key, child);
		if (child instanceof FilterField & false) {
			Log.d(TAG, "id=" + this.id + ", has " + children.size() + " childs.");
		}
	}
	
	public void setChildren(Map hash) {
		// Stores the caller's map itself, so its iteration order becomes the child order and later
		// changes through either reference are shared.
		children = hash;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String type) {
		nodeType = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public FormField getChildByKey(String key) {
		FormField child = null;
		if (children.containsKey(key)) {
			child = (FormField) children.get(key);
		}
		return child;
	}

	public ArrayList getChildList() {
		return new ArrayList(children.values());
	}

	public Map getChildren() {
		return children;
	}

	public int indexOfKey(String key) {
		int j = children.keySet().size();
		Object[] array = children.keySet().toArray();
		int i = 0;
		boolean parsing = true;
		for (; i < j && parsing; ++i) {
			// Keys are compared by toString; the loop steps past a match, hence i - 1: keys
			// "a","b","c" and "b" give 1, and a missing key gives -1.
			if (key.equals(array[i].toString())) {
				parsing = false;
			}
		}
		return (parsing ? -1 : i - 1);
	}
	
	public DeviceNode findOAuthItem() {
		DeviceNode item = null;
		// Only "search" and "transaction" nodes are scanned; every child must be an AppInfo and an
		// "OAuth" child a DeviceNode.
		if (nodeType.equals("search") || nodeType.equals("transaction")) {
			AppInfo tmp = null;
			for (Object key : children.keySet()) {
				tmp = (AppInfo) children.get(key);
				// Every child is visited, so the last "OAuth" child in insertion order wins.
				item = (tmp.getKey().equals("OAuth")) ? (DeviceNode) tmp : item;
			}
		}
		return item;
	}
	
	public FormField findDescendant(String key) {
		FormField item = null;
		// Direct children are checked first, then MenuNode children depth-first in order. The
		// first match wins.
		if (children.isEmpty()) {
			item = null;
		} else if (children.containsKey(key)) {
			item = (FormField) children.get(key);
		} else {
			Object[] array = children.values().toArray();
			int j = array.length;
			int i = 0;
			// found stays true while the search goes on and turns false on a hit, which ends the
			// loop.
			boolean found = true;
			Object tmp = null;
	
			for (; i < j && found; ++i) {
				tmp = array[i];
				if (tmp instanceof MenuNode) {
					item = ((MenuNode) tmp).findDescendant(key);
					if (item != null) {
						found = false;
					}
				}
			}
			if (found) {
				item = null;
			}
		}
		return item;
	}
	
	public AppInfo findItemByType(String type) {
		AppInfo item = null;
		AppInfo tmp = null;
		
		if (nodeType.equals("search")) {
			Set set = children.keySet();
			// Stops at the first child whose key equals type, in insertion order; nodes other than
			// "search" give null.
			for (Iterator it = set.iterator(); it.hasNext() && item == null;) {
				tmp = (AppInfo) children.get(it.next());
				if (tmp.getKey().equals(type)) {
					item = tmp;
				}
			}
		}
		return item;
	}
	
	/*
	 * Returns true when a search node holds at least one input item.
	 */
	public boolean allItemsNonInput() {
		// Non-search nodes and empty search nodes give false; the scan stops at the first child
		// with one of the seven input keys.
		boolean hasInput = false;
		
		if (nodeType.equals("search")) {
			Set set = children.keySet();
			Iterator it = set.iterator();
			boolean parsing = true;
			String type = "";
	
			for (; it.hasNext() && parsing;) {
				type = ((AppInfo) children.get(it.next())).getKey();
				parsing = !(type.equals("option")
						|| type.equals("filter")
						|| type.equals("keyword")
						|| type.equals("picker")
						|| type.equals("datetime")
						|| type.equals("checkbox")
						|| type.equals("pickernode"));
			}
			hasInput = !parsing;
		}
		return hasInput;
	}
	
	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getKey() {
		// Returns the node id, so a MenuNode's key is its id.
		return id;
	}

	/** The av attribute. */
	public String getMinVersion() {
		// InfoItem overrides this to return its summary instead.
		return tag;
	}
}
