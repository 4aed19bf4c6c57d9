/*
 * Item holding a count, stored as an int and widened to long when read.
 */
package com.galvonex.lab.ar.model;

public class LimitItem extends AppInfo {

	private int count = 0;
	
	public long getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
}
