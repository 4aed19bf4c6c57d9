/*
 * Holds a renderer and an item index so that, when run, the renderer's rotation callback receives
 * that index as an item click.
 */
package com.galvonex.lab.augmentedreality;

/** Runnable for selecting display item at delayed time */
class DelayedIndexSelectRunnable implements Runnable {
    final ArGlRenderer owner;
    final int index;

    DelayedIndexSelectRunnable(ArGlRenderer arGlRenderer, int i) {
        super();
        owner = arGlRenderer;
        index = i;
    }

    @Override
    public void run() {
        owner.rotationCallback.onItemClick(index);
    }
}
