/*
 * Deferred from GalleryItemClickListener. It stores the given position as the pane's galleryIndex
 * and opens dialog 1, resetting the list first in camera mode.
 */
package com.galvonex.lab.augmentedreality;

class ScrollPositionRunnable
    implements Runnable
{

    final int position;
    final GalleryItemClickListener owner;

    ScrollPositionRunnable(GalleryItemClickListener galleryitemclicklistener, int i)
    {
        owner = galleryitemclicklistener;
        position = i;
    }

    @Override
    public void run()
    {
        owner.pane.galleryIndex = position;
        if(owner.pane.searchType == 1)
        {
            owner.pane.resetList();
            owner.pane.showDialog(1);
        } else
        {
            owner.pane.showDialog(1);
        }
    }
}
