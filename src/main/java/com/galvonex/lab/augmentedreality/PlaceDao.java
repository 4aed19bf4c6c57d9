/*
 * Reads place data from the bundled database.db (counties, towns and cascading tables) and reads
 * and writes user data in userdatabase.db (favorites and search logs). The two SQLiteDatabase
 * handles are static, so all PlaceDao instances share them, and each public query first calls
 * openDatabases to reopen a handle that is closed. Cursor-returning queries store their result in
 * the cursor field and also return it, so a following query replaces that reference, and
 * closeCursor or closeAll close only the latest one. The constructor opens and closes both
 * databases once, which lets AppDatabaseHelper copy the files when they do not yet exist.
 */
package com.galvonex.lab.augmentedreality;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvonex.lab.ar.map.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 景點相關資料存取類別
 */
public class PlaceDao {
	
	private static final String TAG = PlaceDao.class.getSimpleName();
	/**
	 * These handles are static, so closeAll on one PlaceDao closes them for every instance; the
	 * others reopen them on their next call through openDatabases.
	 */
	protected static SQLiteDatabase db, userDb;
	protected AppDatabaseHelper userHelper, helper;
	protected Context context = null;
	/**
	 * Holds the cursor of the most recent query that assigns it; the cursors handed to callers are
	 * this same object.
	 */
	protected Cursor cursor;
	
	/**
	 * In the shown code only localeZh is compared; any other locale folder value selects the _en
	 * tables.
	 */
	protected final String localeEn = "en";
	protected final String localeJa = "ja";
	protected final String localeKo = "ko";
	protected final String localeCn = "cn";
	protected final String localeZh = "zh";

	public PlaceDao(Context cxt) {
		context = cxt;
		openDatabases();
		closeAll();
	}
	
	/**
	 * 以縣市別ID作為查詢條件並傳回所有隸屬之鄉鎮區。
	 * 
	 * @param areaId 縣市別ID。
	 * @return 鄉鎮區總表資料。
	 */
	public Cursor queryTownsByArea(int areaId) {
		openDatabases();
		// The locale folder string resource picks the table: "zh" reads town, and any other value
		// reads town_en. Rows are filtered by origarea equal to areaId and ordered by _id.
		String localeFolder = context.getString(AppUtils.getResourceId(context, "string", "config_locale_folder"));
		if (localeFolder.equals(localeZh)) {
			cursor = db.query("town", new String[] {"_id", "name", "origarea", "lat", "longt"},
					"origarea=" + areaId, null, null, null, "_id");
		} else {
			cursor = db.query("town_en", new String[] {"_id", "name", "origarea", "lat", "longt"},
					"origarea=" + areaId, null, null, null, "_id");
		}
		return cursor;
	}
	
	/**
	 * 以指定景點ID作為查詢條件並傳回符合的所有最愛資料。
	 * 
	 * @param spotId 景點ID。
	 * @return 最愛景點之完整資料。
	 */
	public Cursor queryFavoritesBySid(String spotId) {
		openDatabases();
		String where = null;
		String[] whereArgs = null;
		// A null or empty spotId leaves the selection null, so every favorite is returned;
		// otherwise the id is bound as a parameter.
		if (spotId != null && spotId.length() != 0) {
			where = "sid=?";
			whereArgs = new String[] {spotId};
		}
		cursor = userDb.query("favorite", new String[] {"_id", "sid", "uid", "u1", "lat", "longt", "addr", "c", "createTime"},
				where, whereArgs, null, null, "_id");
		return cursor;
	}
	
	/**
	 * 以指定SQL結構資料為基礎，逐一查詢資料表以取得後繼資料表各筆資料之內容。
	 * 
	 * @param levelCount 資料表階層數。
	 * @param property 查詢所需各欄位之相關屬性。
	 * @param level 進行查詢的資料表階層。
	 * @return 主欄／關聯欄／副欄資料內容，含所有主欄資料及對應之關聯欄、副欄資料。
	 */
	public QueryResult queryCascade(int levelCount, List property, int level, String relatedId) {
		// property holds six arrays indexed by level: 0 id column, 1 column linking to the
		// previous level's id, 2 name column, 3 sub-columns, 4 order columns, 5 table names. When
		// level reaches levelCount, nothing is returned.
		if (levelCount <= level) {
			return null; // 傳回空值。
		}
		
		openDatabases();
		
		String[] isCol = (String[]) property.get(0); // "Is Column"陣列。
		
		// Each literal column name "id" is rewritten to "_id" in place, so the caller's arrays
		// inside property change and later calls already see "_id".
		for (int i = 0; i < isCol.length; i++) {
			if (isCol[i].length() > 0 && isCol[i].equals("id")) {
				isCol[i] = "_id";
			}
		}
		
		String[] meet = (String[]) property.get(1); // "Meet"陣列。
		String[] master = (String[]) property.get(2); // "Master"陣列。
		String[] cColumn = (String[]) property.get(3); // "CColumn"陣列。
		String[] dColumn = (String[]) property.get(4); // "DColumn"陣列。
		String dColumns = "";
		String value = "";
		
		// value becomes the sub-columns joined by commas; for example {"id","name"} gives
		// "_id,name". It is passed below as a single projection entry, which the query builder
		// places into the SELECT list as written.
		for (int i = 0; i < cColumn.length; i++) {
			if (cColumn[i].length() > 0 && cColumn[i].equals("id")) {
				cColumn[i] = "_id";
			}
			if (i == 0) {
				value += cColumn[0];
			} else {
				value += "," + cColumn[i];
			}
		}
		
		// dColumns is the ORDER BY list, joined the same way. An empty array leaves it empty,
		// which both query and the length check below treat as no ordering.
		for (int i = 0; i < dColumn.length; i++) {
			if (dColumn[i].length() > 0 && dColumn[i].equals("id")) {
				dColumn[i] = "_id";
			}
			if (i == 0) {
				dColumns += dColumn[0];
			} else {
				dColumns += "," + dColumn[i];
			}
		}
		
		String[] table = (String[]) property.get(5); // "Table"陣列。
		
		if (level + 1 >= levelCount) { // 若為最後一個階層，則進行主欄／關聯欄／副欄資料查詢。
			// The last level reads the id, name and sub-columns from table[level] without a
			// filter, so every row of that table is returned.
			cursor = db.query(table[level], new String[] {isCol[level], master[level], value}, null, null, null, null, dColumns);
		} else { // 若非最後一個階層，僅進行主欄／關聯欄查詢。
			// Example at level 0 with table {"county","town"}, isCol {"_id","_id"}, meet
			// {"","origarea"} and master {"name","name"}: SELECT a._id, a.name FROM county a WHERE
			// EXISTS (SELECT 1 FROM town b WHERE a._id = b.origarea). This keeps only parents that
			// have at least one child row.
			String sql = "SELECT a." + isCol[level] + ", a." + master[level] + " FROM " + table[level] +
						 " a WHERE EXISTS (SELECT 1 FROM " + table[level + 1] + " b WHERE a." + isCol[level] +
						 " = b." + meet[level + 1] + ")";
			if (dColumns.length() > 0) {
				sql += " ORDER BY " + dColumns;
			}
			Log.d(TAG, "sql=" + sql);
			cursor = db.rawQuery(sql, null);
		}
		
		if (cursor == null) {
			return null;
		}

		// The arrays are sized from the parent row count, so index i stays in range for every set
		// call below.
		QueryResult queryResult = new QueryResult(this, cursor.getCount());
		int i = 0;
		String id;
		String val;
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			queryResult.setFirstValue(i, cursor.getString(cursor.getColumnIndex(master[level])));
			id = cursor.getString(cursor.getColumnIndex(isCol[level]));
			// Sub-column values are joined with "*" only at the last level; at other levels val
			// stays empty for the parent row.
			int j = cColumn.length;
			val = "";
			
			for (int k = 0; k < j; k++) {
				if (level + 1 >= levelCount) { // 若為最後一個階層，則將查詢所得之副欄資料進行分析。
					if (k == 0) {
						val += cursor.getString(cursor.getColumnIndex(cColumn[k]));
					} else {
						val += "*" + cursor.getString(cursor.getColumnIndex(cColumn[k]));
					}
				}
			}
			
			queryResult.setSecondValue(i, val);
				
			if (levelCount > 1 && level < (levelCount - 1)) { // 若查詢階層尚未結束且非最後一個階層，則進行下一個階層之主欄／關聯欄／副欄資料的查詢。
				// At a non-last level, each parent row runs one child query on table[level + 1],
				// matching meet[level + 1] to the parent id. It collects child names and their
				// "*"-joined sub-column values into parallel arrays stored under index i. The
				// child projection includes value, so the sub-columns must exist in the child
				// table.
				Cursor childCursor = db.query(table[level + 1], new String[] {master[level + 1], value},
							meet[level + 1] + "=" + id, null, null, null, null);
				if (childCursor != null) {
					childCursor.moveToFirst();
					
					int count = childCursor.getCount();
					
					String[] secondRows = new String[count];
					String[] secondChildren = new String[count];
					
					int m = 0;
					
					while (!childCursor.isAfterLast()) {
						secondRows[m] = childCursor.getString(childCursor.getColumnIndex(master[level + 1]));
						val = "";
						
						for (int k = 0; k < j; k++) {
							if (k == 0) {
								val += childCursor.getString(childCursor.getColumnIndex(cColumn[k]));
							} else {
								val += "*" + childCursor.getString(childCursor.getColumnIndex(cColumn[k]));
							}
						}
						
						secondChildren[m] = val;
						
						childCursor.moveToNext();
						
						m++;
					}
					
					childCursor.close();
					queryResult.setFirstChildren(i, secondRows);
					queryResult.setSecondChildren(i, secondChildren);
				}
			}
			
			i++;
			
			cursor.moveToNext();
		}
		
		// This closes the parent cursor through the shared field. The result holds only Java
		// strings, so it stays usable afterwards.
		closeCursor();
		return queryResult;
	}
	
	/**
	 * 分析JSON格式之查詢結果（位於"ResultSet"節點下），並回傳可供後續程式讀取之QueryResult物件。
	 * 
	 * @param jsonObj 查詢結果內容所對應的JSONObject。
	 * @param nodeNames 各層次名稱欄位之鍵名，以","分隔。
	 * @param subNames 各筆資料子欄之鍵名，以","分隔。
	 * @param parentKeys 各層次陣列節點之鍵名，以","分隔。
	 * @return 查詢結果內容。
	 */
	public QueryResult parseJsonResult(JSONObject jsonObj, String nodeNames, String subNames, String parentKeys) {
		if (jsonObj == null) {
			return null;
		}
		
		// A null or empty key list yields null rather than an empty result.
		if (nodeNames == null || nodeNames.length() == 0 || subNames == null || subNames.length() == 0 ||
			parentKeys == null || parentKeys.length() == 0) {
			return null;
		}
		
		// Example: parentKeys "Result,Sub" gives level 2. Top rows then come from ResultSet.Result
		// and each row's children from its "Sub" array, while nodeNames gives the name key for
		// each level in the same order.
		String[] nodeArr = nodeNames.split(",");
		String[] subArr = subNames.split(",");
		String[] keyArr = parentKeys.split(",");
		int level = keyArr.length;
		QueryResult result = null;
		// A missing ResultSet, or a missing or empty first array, returns null.
		JSONObject resultSet = jsonObj.optJSONObject("ResultSet");
		JSONArray jsonArray = resultSet == null ? null : resultSet.optJSONArray(keyArr[0]);
		
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		
		int len = jsonArray.length();
		JSONObject row;
		String sub, val;
		JSONArray subArray;
		JSONObject subRow;
		String[] keys;
		String[] values;
		int subLen;
		result = new QueryResult(this, len);

		for (int i = 0; i < len; i++) {
			row = jsonArray.optJSONObject(i);
			result.setFirstValue(i, row.optString(nodeArr[0]));
			sub = "";
			
			// Non-empty values are joined with "*" and empty ones are skipped; for example,
			// subNames "a,b,c" with b empty gives "A*C".
			for (int j = 0; j < subArr.length; j++) {
				val = row.optString(subArr[j]);
				
				if (val.length() != 0) {
					if (sub.length() > 0) {
						val = sub + "*" + val;
					}
				} else {
					val = sub;
				}
				
				sub = val;
			}
			
			result.setSecondValue(i, sub);
			
			// Only the second level is read, even when more keys are given. A row without a child
			// array stores no children, and getFirstChildren then returns null for it.
			if (level > 1) {
				subArray = row.optJSONArray(keyArr[1]);
				
				if (subArray == null || subArray.length() == 0) {
					continue;
				}
				
				subLen = subArray.length();
				
				keys = new String[subLen];
				values = new String[subLen];
				
				for (int j = 0; j < subLen; j++) {
					subRow = subArray.optJSONObject(j);
					keys[j] = subRow.optString(nodeArr[1]);
					sub = "";
					
					for (int k = 0; k < subArr.length; k++) {
						val = subRow.optString(subArr[k]);
						
						if (val.length() != 0) {
							if (sub.length() > 0) {
								val = sub + "*" + val;
							}
						} else {
							val = sub;
						}
						
						sub = val;
					}
					
					values[j] = sub;
				}
				
				result.setFirstChildren(i, keys);
				result.setSecondChildren(i, values);
			}
		}
		
		return result;
	}
	
	/**
	 * 查詢指定景點ID之最愛資料，依與起點之距離排序後組成JSON字串。
	 * 
	 * @param sid 景點ID。
	 * @param origin 起點座標。
	 * @return JSON字串，無資料時傳回空字串。
	 */
	public String buildNearbyJson(String sid, GeoCoordinate origin) {
		// A limit of 0 means no cap.
		return buildNearbyJsonLimited(sid, origin, 0);
	}

	/**
	 * 同buildNearbyJson，limit大於0時僅輸出最近的limit筆資料。
	 */
	public String buildNearbyJsonLimited(String sid, GeoCoordinate origin, int limit) {
		// This local cursor shadows the field. queryFavoritesBySid also stores it in the field,
		// and it is closed here after reading.
		Cursor cursor = queryFavoritesBySid(sid);
		String result = "";
		
		if (cursor != null && cursor.moveToFirst()) {
			int len = cursor.getCount();
			// The %%s survives the first format as %s, leaving a slot for the row list. tR and tN
			// both carry the favorite count taken before any limit is applied.
			String jsonStr = String.format("{\"%s\": { \"%s\": \"%s\", \"%s\": \"%s\", \"%s\": \"%s\", \"%s\": [%%s]}}",
							"ResultSet", "tR", len, "tN", len, "t", "0", "Result");
			StringBuilder rows = new StringBuilder();
			// In the row template the six text slots sit inside quotes, while d and aa are bare
			// numbers. The arguments fill u, ad, u1, c, la and lo, then d and aa, in that order,
			// so la and lo are written as quoted strings that JSONObject.getDouble converts back.
			String row = String.format("{ \"%s\": \"%%s\", \"%s\": \"%%s\", \"%s\": \"%%s\", \"%s\": \"%%s\", \"%s\": \"%%s\", \"%s\": \"%%s\", \"d\": %%s, \"aa\": %%s }",
							"u", "ad", "u1", "c", "la", "lo", "d", "aa");
			List jsonArray = new ArrayList();
			
			do {
				double latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("longt"));
				GeoCoordinate dest = new GeoCoordinate(latitude, longitude);
				// Distance is truncated to an int for output, but sorting later recomputes the
				// full double from la and lo.
				int distance = (int) com.galvonex.lab.ar.util.CommonUtils.distanceBetween(origin, dest);
				double angle = com.galvonex.lab.ar.util.CommonUtils.bearingBetween(origin, dest);
				String addRow = String.format(row, jsonText(cursor.getString(cursor.getColumnIndex("uid"))),
									jsonText(cursor.getString(cursor.getColumnIndex("addr"))),
									jsonText(cursor.getString(cursor.getColumnIndex("u1"))),
									jsonText(cursor.getString(cursor.getColumnIndex("c"))),
									latitude, longitude, distance, angle);
				
				// A row whose text does not parse as JSON is dropped silently, so Result may hold
				// fewer objects than tR.
				try {
					jsonArray.add(new JSONObject(addRow));
				} catch (JSONException e) {}
			} while (cursor.moveToNext());
			
			cursor.close();
			
			// Rows are sorted in ascending distance before the limit is applied, so a limit keeps
			// the nearest rows.
			Collections.sort(jsonArray, new DistanceComparator(this, origin));
			
			int last = jsonArray.size();
			
			if (limit > 0) {
				last = Math.min(last, limit);
			}
			
			for (int i = 0; i < last; i++) {
				if (i > 0) {
					rows.append(",");
				}
				
				rows.append(((JSONObject) jsonArray.get(i)).toString());
			}
			
			// Example with two favorites and limit 1: tR and tN are "2" and Result holds one
			// object.
			result = String.format(jsonStr, rows.toString());
		}
		
		// Having no favorites gives an empty string, not an empty ResultSet.
		return result;
	}
	
	/**
	 * Escapes s as JSON string content by quoting it and stripping the outer quotes, so it can sit
	 * inside the template's own quotes. A null s becomes the text "null".
	 */
	private static String jsonText(String s) {
		String q = JSONObject.quote(String.valueOf(s));
		return q.substring(1, q.length() - 1);
	}
	
	/**
	 * 使SQLiteDatabase物件處於open狀態。
	 */
	public void openDatabases() {
		// Each handle is rebuilt, at version 1, only when it is null or closed, and a new helper
		// replaces the old one in its field each time.
		if (db == null || !db.isOpen()) {
			helper = new AppDatabaseHelper(context, "database.db", null, 1);
			db = helper.getWritableDatabase();
		}
		
		if (userDb == null || !userDb.isOpen()) {
			userHelper = new AppDatabaseHelper(context, "userdatabase.db", null, 1);
			userDb = userHelper.getWritableDatabase();
		}
	}
	
	/**
	 * 新增一筆SearchLog資料。
	 * 
	 * @param term 欲查詢之關鍵字。
	 * @param sid 與關鍵字一併儲存之sid。
	 * @return 是否成功新增。
	 */
	public boolean addSearchLog(String term, String sid) {
		
		// A null or empty term is rejected before any database work.
		if (term == null || term.length() == 0) {
			return false;
		}
		
		boolean result = false;
		
		openDatabases();
		
		// 若欲儲存之關鍵字已存在於資料庫中，則將其刪除。
		if (hasSearchLog(term)) {
			// Deleting and then inserting keeps one row per term and gives it the newest recent
			// time, which querySearchLogs sorts on.
			userDb.delete("SearchLog", "tern=?", new String[] {term});
		}
		
		ContentValues values = new ContentValues();
		Date date = new Date();
		values.put("sid", sid);
		values.put("tern", term);
		// Stored as epoch milliseconds.
		values.put("recent", date.getTime());
		
		// insert returns -1 on failure, which leaves result false.
		if (userDb.insert("SearchLog", null, values) != -1) {
			result = true;
		}
		
		return result;
		
	}
	
	/**
	 * 新增一筆最愛地點。
	 * 
	 * @return 是否成功新增。
	 */
	public boolean addFavorite(String sid, String uid, String u1, float lat,
								float longt, String addr, int c) {
		// Only sid and u1 are checked here; the other values are stored as given.
		if (sid == null || sid.equals("") || u1 == null || u1.equals("")) {
			return false;
		}
		
		boolean result = false;
		
		openDatabases();
		
		ContentValues values = new ContentValues();
		Date date = new Date();
		
		values.put("sid", sid);
		values.put("uid", uid);
		values.put("u1", u1);
		values.put("lat", lat);
		values.put("longt", longt);
		values.put("addr", addr);
		values.put("c", c);
		// Stored as epoch milliseconds.
		values.put("createTime", date.getTime());
		
		if (userDb.insert("favorite", null, values) != -1) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Closes only the cursor currently held in the field and then clears it.
	 */
	protected void closeCursor() {
		if (this.cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		cursor = null;
	}
	
	/**
	 * 刪除符合指定ID之最愛紀錄。
	 * 
	 * @param id 最愛紀錄資料表ID。
	 * @return 是否成功刪除。
	 */
	public boolean deleteFavorite(int id) {
		openDatabases();
		// Returns true when at least one row matched the given _id.
		return userDb.delete("favorite", "_id=" + id, null) > 0;
	}
	
	/**
	 * 判斷是否已存在相同內容之SearchLog資料。
	 * 
	 * @param term 欲查詢之關鍵字。
	 * @return SearchLog資料表中是否已存在相符資料。
	 */
	public boolean hasSearchLog(String term) {
		openDatabases();
		// String.valueOf turns a null term into the text "null" before binding.
		Cursor tempCursor = userDb.query("SearchLog", new String[] {"_id"}, "tern=?", new String[] {String.valueOf(term)}, null, null, null);
		boolean flag = false;
		if (tempCursor != null && tempCursor.getCount() > 0) {
			flag = true;
		}
		
		tempCursor.close();
		return flag;
	}
	
	/**
	 * 將SQLiteDatabase等相關物件關閉。
	 */
	public void closeAll() {
		// Closes the current cursor and both shared database handles; the next public call reopens
		// the databases through openDatabases.
		closeCursor();
		
		if (db != null && db.isOpen()) {
			db.close();
		}
		
		if (userDb != null && userDb.isOpen()) {
			userDb.close();
		}
		
		if (helper != null) {
			helper.close();
		}
	}
	
	/**
	 * 判斷是否已存在符合指定uid之最愛地點。
	 * 
	 * @param uid 欲查詢之uid。
	 * @return Favorite資料表中是否已存在著符合指定uid之資料。
	 */
	public boolean hasFavoriteForUid(String uid) {
		openDatabases();
		// The cursor is kept in the field and left open until a later closeCursor or closeAll.
		cursor = userDb.query("favorite", new String[]{"_id"}, "uid=?", new String[] {String.valueOf(uid)}, null, null, null);
		return cursor != null && cursor.getCount() > 0;
	}
	
	/**
	 * 傳回所有縣市別。
	 * 
	 * @return 縣市別總表資料。
	 */
	public Cursor queryCounties() {
		openDatabases();
		String localeFolder = context.getString(AppUtils.getResourceId(context, "string", "config_locale_folder"));
		
		// Uses the same locale rule as queryTownsByArea, with rows ordered by the display column.
		if (localeFolder.equals(localeZh)) {
			cursor = db.query("county", new String[] {"_id", "name", "origarea", "lat", "longt"},
					null, null, null, null, "display");
		} else {
			cursor = db.query("county_en", new String[] {"_id", "name", "origarea", "lat", "longt"},
					null, null, null, null, "display");
		}
		
		return cursor;
	}
	
	/**
	 * 傳回所有最愛地點資料。
	 * 
	 * @return 所有最愛景點之完整資料。
	 */
	public Cursor queryAllFavorites() {
		openDatabases();
		// All favorites, ordered by _id.
		cursor = userDb.query("favorite", new String[] {"_id", "sid", "uid", "u1", "lat", "longt", "addr", "c", "createTime"}, null, null, null, null, "_id");
		return cursor;
	}
	
	/**
	 * 傳回所有搜尋紀錄資料。
	 * 
	 * @return 所有查詢紀錄。
	 */
	public Cursor querySearchLogs() {
		openDatabases();
		// Newest first by recent, so a term re-added through addSearchLog comes first.
		cursor = userDb.query("SearchLog", new String[] {"_id", "tern"},
				null, null, null, null, "recent desc");
		return cursor;
	}

}
