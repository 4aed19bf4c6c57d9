/*
 * Saved-place record built from one database row, as MenuNode's favorites listing does. The
 * constructor copies each column into a field and uses the owner string as the FormField heading.
 * Only the row id can be read back.
 */
package com.galvonex.lab.ar.model;

public class FavoriteItem extends FormField {

	private int rowId;
	private String sid;
	private int uid;
	private int category;
	private String address;
	private String ownerTag;
	private String createTime;
	private float longitude;
	private float latitude;
	
	public FavoriteItem(int rowId, String sid, int uid,
			int category, String address, String ownerId, float latitude, float longitude, String createTime) {
		this.rowId = rowId;
		this.sid = sid;
		this.uid = uid;
		this.category = category;
		this.address = address;
		this.ownerTag = ownerId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.createTime = createTime;
		heading = ownerTag;
	}
	
	public int getRowId() {
		return rowId;
	}
	
}
