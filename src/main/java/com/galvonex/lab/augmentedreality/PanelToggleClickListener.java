/*
 * Toggle for the sliding info panel: a panel taller than collapsedHeight is shrunk and any other
 * is grown, by expandDistance, on a PanelAnimationThread starting from the current height.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

class PanelToggleClickListener implements View.OnClickListener
{
	final SPPOIBasicInfoPane pane;

	PanelToggleClickListener( final SPPOIBasicInfoPane pane )
	{
		this.pane = pane;
	}

	@Override
	public void onClick( final View v )
	{
		final int i = this.pane.expandDistance;
		// Taller than collapsedHeight means expanded, so this click collapses.
		final boolean bool = this.pane.contentLayout.getHeight() > this.pane.collapsedHeight;
		final int k = this.pane.contentLayout.getHeight();
		// Tables are shown before growing; with collapsed 200 and distance 500 the panel grows
		// from 200 to 700.
		if ( !bool )
		{
			this.pane.basicTable.setVisibility( View.VISIBLE );
			this.pane.pictureTable.setVisibility( View.VISIBLE );
			this.pane.commentTable.setVisibility( View.VISIBLE );
		}
		new PanelAnimationThread( this, i, k, bool ).start();
	}
}
