/*
 * Choice list kept as label-to-value pairs in insertion order, seeded by the constructor with
 * anyOption mapped to "*" as its first entry.
 */
package com.galvonex.lab.ar.model;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class OptionField extends AppInfo {

	public static String anyOption = "不拘";
	private LinkedHashMap options;
	
	public OptionField() {
		heading = "";
		key = "";
		text = "";
		options = new LinkedHashMap();
		initDefaults();
	}
	
	private void initDefaults() {
		options.put(anyOption, "*");
	}
	
	/*
	 * Returns the position of the first option with the given value, or the
	 * option count when none matches.
	 */
	public int indexOfValue(String value) {
		Iterator it = options.keySet().iterator();
		int i = 0;
		boolean parsing = true;
	
		while (it.hasNext() && parsing) {
			// Matches on values, not labels: with {anyOption:"*", "A":"a"}, "a" gives 1 and "z"
			// gives 2, the option count.
			if (((String) options.get(it.next())).equals(value)) {
				parsing = false;
				continue;
			}
			i++;
		}
		return i;
	}
	
	public LinkedHashMap getOptions() {
		return options;
	}

	public void putOption(String key, String value) {
		// An existing label keeps its position and takes the new value.
		options.put(key, value);
	}
	
	public String[] toArray(boolean useValue) {
		int j = options.size();
		// Keys or values in insertion order, so index 0 is the seeded any entry unless it was
		// removed through getOptions.
		return useValue ? (String[]) options.values().toArray(new String[j]) : (String[]) options.keySet().toArray(new String[j]);
	}
	
}
