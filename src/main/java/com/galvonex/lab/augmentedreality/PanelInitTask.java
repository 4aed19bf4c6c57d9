/*
 * Second layout step, posted by PanelLayoutTask: it selects the web or map tab, records the
 * collapsed panel height and works out how far the panel may grow. With map support the handle is
 * clicked at once; otherwise only when expansion was asked for and the handle is shown.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

import com.galvonex.lab.ar.util.CommonUtils;

class PanelInitTask implements Runnable
{
	final PanelLayoutTask layoutTask;

	PanelInitTask( final PanelLayoutTask layoutTask )
	{
		this.layoutTask = layoutTask;
	}

	@Override
	public void run()
	{
		if ( this.layoutTask.pane.flagT )
		{
			// The title gets a fixed 100dp width before the web tab's container is made visible
			// and the tab selected.
			CommonUtils.setSize( this.layoutTask.pane.titleView, CommonUtils.dpToPx( 100.0F ), ViewGroup.LayoutParams.WRAP_CONTENT );
			( (View) this.layoutTask.pane.webButton.getParent().getParent() ).setVisibility( View.VISIBLE );
			this.layoutTask.pane.webButton.performClick();
		}
		else
		{
			this.layoutTask.pane.mapButton.performClick();
		}
		// collapsedHeight records the collapsed height the toggle compares against.
		this.layoutTask.pane.collapsedHeight = this.layoutTask.pane.contentLayout.getHeight();
		if ( this.layoutTask.pane.hasMapSupport )
		{
			// expandDistance is the distance the panel grows when expanded.
			this.layoutTask.pane.expandDistance = ( this.layoutTask.pane.mapView.getHeight() - this.layoutTask.pane.collapsedHeight );
			this.layoutTask.pane.handleView.performClick();
		}
		else
		{
			// Without map support the growth leaves room for the handle and zoom bar: map 800,
			// handle 40, collapsed 200, zoom 60 gives 500.
			this.layoutTask.pane.expandDistance = ( this.layoutTask.pane.mapView.getHeight() - this.layoutTask.pane.handleView.getHeight() - this.layoutTask.pane.collapsedHeight - this.layoutTask.pane.zoomLayout.getHeight() );
			// Auto-expands only when requested and the handle is VISIBLE.
			if ( ( this.layoutTask.pane.expanded ) && ( this.layoutTask.pane.handleView.getVisibility() == View.VISIBLE ) )
			{
				this.layoutTask.pane.handleView.performClick();
			}
		}
	}
}
