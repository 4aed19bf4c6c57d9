/*
 * Numeric range filter whose bounds, step and unit suffix produce the labels for a range picker,
 * optionally led by anyLabel.
 */
package com.galvonex.lab.ar.model;

public class FilterField extends AppInfo {

	public static String anyLabel = "不限";
	private int minValue;
	private int maxValue;
	private int step;
	protected String suffix;

	public FilterField() {
		heading = "";
		key = "";
		text = "";
		suffix = "";
		minValue = 0;
		maxValue = 0;
		step = 0;
	}
	
	/*
	 * Returns the position of the first match, or the length when nothing
	 * matches.
	 */
	public static int indexOf(String value, String[] pairs) {
		// The loop raises i once more after a match, hence i - 1: for {"a","b","c"}, "b" gives 1
		// and "x" gives 3.
		int j = pairs.length;
		int i = 0;
		boolean parsing = true;
		for (; i < j && parsing; ++i) {
			if (pairs[i].equals(value)) {
				parsing = false;
			}
		}
		return parsing ? i : i - 1;
	}
	
	public String getSuffix() {
		return suffix;
	}

	public void setMinValue(int value) {
		minValue = value;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public String[] buildRange(boolean useAny) {
		String[] filters = null;
		int i = 0;
		int j = (useAny ? 1 : 0);
		// Example: min 0, max 100, step 30, suffix "m", useAny true gives ceil(100/30) = 4 plus 1,
		// so total is 5 and the array is {anyLabel,"0m","30m","60m","90m","100m"}.
		int total = (int) Math.ceil((double) (maxValue - minValue) / step) + j;
		filters = new String[total + 1];
		if (useAny) {
			filters[0] = anyLabel;
		}
		for (i = j; i < total; ++i) {
			filters[i] = (minValue + step * (i - j)) + suffix;
		}
		filters[total] = maxValue + suffix;
		return filters;
	}
	
	public int getMinValue() {
		return minValue;
	}
	
	public void setMaxValue(int value) {
		maxValue = value;
	}
	
	public int getMaxValue() {
		return maxValue;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
}
