package com.galvonex.lab.augmentedreality;

import java.util.LinkedHashMap;

/*
 * 提供來自於主要欄、關聯欄、子欄資料的查詢結果
 */
public class QueryResult {
	
	final PlaceDao dao;
	/**
	 * firstValues and secondValues have the same length, dataCount. Both children maps are keyed
	 * by the boxed row index.
	 */
	String[] firstValues; // 3級結構主欄資料
	String[] secondValues; // 2級結構關聯欄資料
	
	LinkedHashMap firstChildren; // 主欄資料之子欄資料
	LinkedHashMap secondChildren; // 2級結構關聯欄資料之子欄資料
	
	public QueryResult(PlaceDao DAO, int dataCount) {
		dao = DAO;
		firstValues = new String[dataCount];
		secondValues = new String[dataCount];
		
		firstChildren = new LinkedHashMap();
		secondChildren = new LinkedHashMap();
	}
	
	/**
	 * 傳回指定索引值之2級結構資料。
	 * 
	 * @param index 索引值。
	 * @return 資料內容，索引值超出範圍時傳回null。
	 */
	public String getSecondValue(int index) {
		
		// Only the upper bound is checked; index must not be negative.
		if (index >= secondValues.length) { // 如果請求讀取的資料內容索引值超出陣列大小，傳回空值。
			return null;
		}
		
		return secondValues[index];
		
	}
	
	/**
	 * 傳回指定索引值所對應之子欄陣列中的第arrayIndex筆資料。
	 * 
	 * @param index secondChildren中之索引值。
	 * @param arrayIndex 子欄陣列中之索引值。
	 * @return 資料內容，索引值超出範圍時傳回null。
	 */
	public String getSecondChild(int index, int arrayIndex) {
		
		// Checked against secondValues, which has the same length as firstValues.
		if (index >= secondValues.length) { // 如果請求讀取的資料內容索引值超出陣列大小，傳回空值。
			return null;
		}
		
		// The int index is boxed to Integer, matching the keys used by setSecondChildren.
		String[] secondChild = (String[]) secondChildren.get(index);
		
		if (secondChild == null || arrayIndex >= secondChild.length) { // 如果請求讀取的資料內容索引值超出陣列大小，傳回空值。
			return null;
		}
		
		return secondChild[arrayIndex];
		
	}
	
	/**
	 * 存放主欄資料。
	 * 
	 * @param index 在三級結構主欄陣列中之索引值。
	 * @param value 要插入的資料。
	 * @return 是否成功存放。
	 */
	public boolean setFirstValue(int index, String value) {
		
		if (index >= firstValues.length) { // 如果要插入的資料索引值超出陣列大小，傳回false。
			return false;
		} else {
			firstValues[index] = value;
			
			return true;
		}
		
	}
	
	/**
	 * 將關聯於資料表主欄各項名稱的關聯欄位資料存於hashtable中。
	 * 
	 * @param index 位於三級結構主欄資料表中之索引值。
	 * @param children 要存放之關聯欄內容值。
	 * @return 資料存放是否成功。
	 */
	public boolean setFirstChildren(int index, String[] children) {
		
		if (index >= firstValues.length) { // 如果要插入的資料位於主欄中之索引值超出陣列大小，傳回false；
			return false;
		} else {
			// The int index is boxed to Integer; a second call for the same index replaces the
			// earlier array.
			firstChildren.put(index, children);
			
			return true;
		}
		
	}
	
	/**
	 * 傳回first字串陣列。
	 * 
	 * @return firstValues字串陣列所存放的各項資料。
	 */
	public String[] getFirstValues() {
		return firstValues;
	}
	
	/**
	 * 存放2級結構資料。
	 * 
	 * @param index 在2級結構陣列中之索引值。
	 * @param value 要插入的資料。
	 * @return 是否成功存放。
	 */
	public boolean setSecondValue(int index, String value) {
		if (index >= secondValues.length) { // 如果要插入的資料索引值超出陣列大小，傳回false。
			return false;
		} else {
			secondValues[index] = value;
			
			return true;
		}
	}
	
	/**
	 * 將子欄資料存於hashtable中，方便讀取。
	 * 
	 * @param index 位於二級結構資料表中之索引值。
	 * @param children 要存放之子欄內容值。
	 * @return 資料存放是否成功。
	 */
	public boolean setSecondChildren(int index, String[] children) {
		if (index >= secondValues.length) { // 如果要插入的資料位於主欄中之索引值超出陣列大小，傳回false。
			return false;
		} else {
			secondChildren.put(index, children);
			
			return true;
		}
	}
	
	/**
	 * 傳回指定索引值所對應之關聯欄資料陣列。
	 */
	public String[] getFirstChildren(int index) {
		if (index >= firstValues.length) { // 若指定位置超出主欄位資料個數，傳回空值。
			return null;
		}

		// Null when no children were stored for that row.
		return (String[]) firstChildren.get(index);
	}
	
}
