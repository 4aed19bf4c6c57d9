package com.galvonex.lab.augmentedreality;

/**
 * Listener interface that adds onResult, passed a count, to ArListener.
 */
public interface PoiCallback extends ArListener
{
	public abstract void onResult(int count);
}
