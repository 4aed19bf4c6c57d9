/*
 * Abstract, read-only layout values for one element: density, text size, gravity, and rectangles
 * for bounds, clip, hit area, padding and margin.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Rect;

public abstract class LayoutMetrics {
    public abstract float getDensity();
    public abstract Rect getBounds();
    public abstract Rect getClipBounds();
    public abstract Rect getHitArea();
    public abstract Rect getPadding();
    public abstract Rect getMargin();
    public abstract int getGravity();
    public abstract float getTextSize();
}
