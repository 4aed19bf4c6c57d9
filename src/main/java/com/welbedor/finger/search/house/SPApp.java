/*
 * Application subclass that gives the base a new LayoutConfig on each getHelper call and registers
 * SPMainPane under key 1 once base creation has run.
 */
package com.welbedor.finger.search.house;

import com.galvonex.lab.augmentedreality.LayoutMetrics;

public class SPApp extends com.galvonex.lab.augmentedreality.SPApp {
	@Override
	public LayoutMetrics getHelper() {
		return new LayoutConfig(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerActivity(1, SPMainPane.class);
	}
}
