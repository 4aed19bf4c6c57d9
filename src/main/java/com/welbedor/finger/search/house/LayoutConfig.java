/*
 * Supplies fixed layout values to the LayoutMetrics base class: null padding and bounds, margin,
 * hit-area and clip rectangles, a gravity value, a text size and a density. The rectangles mix
 * zero or converted coordinates with LayoutParams constants, so they are not plain geometry.
 */
package com.welbedor.finger.search.house;

import android.graphics.Rect;
import android.view.ViewGroup.LayoutParams;

import com.galvonex.lab.augmentedreality.LayoutMetrics;
import com.galvonex.lab.ar.util.CommonUtils;

class LayoutConfig extends LayoutMetrics {
	
	final SPApp app;
	
	LayoutConfig(final SPApp app) {
		this.app = app;
	}
	
	@Override
    public Rect getPadding() {
    	return null;
    }
	
    @Override
	public Rect getMargin() {
		// Each call builds a new Rect; right and bottom hold FILL_PARENT (-1), so width() gives -1
		// - 0 = -1 rather than a size.
		return new Rect(0 /* left */, 0 /* top */,
				LayoutParams.FILL_PARENT /* right */,
				LayoutParams.FILL_PARENT /* bottom */);
	}
    
	@Override
	public Rect getBounds() {
		return null;
	}
	
	@Override
	public int getGravity() {
		return 60;
	}
	
	@Override
	public Rect getHitArea() {
		// Top passes 200f through CommonUtils.dpToPx, against 160f in getClipBounds; bottom holds
		// WRAP_CONTENT (-2).
		return new Rect(0 /* left */, CommonUtils.dpToPx(200f) /* top */,
				LayoutParams.FILL_PARENT /* right */, LayoutParams.WRAP_CONTENT /* bottom */);		
	}
	
	@Override
	public Rect getClipBounds() {
		return new Rect(0 /* left */, CommonUtils.dpToPx(160f) /* top */,
				LayoutParams.FILL_PARENT /* right */, LayoutParams.WRAP_CONTENT /* bottom */);		
	}
	
	@Override
	public float getTextSize() {
		return 1.5f;
	}
	
	@Override
	public float getDensity() {
		return 0.75f;
	}
}
