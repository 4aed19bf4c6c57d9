package com.galvonex.lab.augmentedreality;

class PanelAnimationThread extends Thread
{
	final PanelToggleClickListener listener;
	final int distance;
	final int startHeight;
	final boolean collapse;

	PanelAnimationThread( final PanelToggleClickListener listener, final int distance, final int startHeight, final boolean collapse )
	{
		this.listener = listener;
		this.distance = distance;
		this.startHeight = startHeight;
		this.collapse = collapse;
	}

	@Override
	public void run()
	{
		int i = 0;
		// grow or shrink by 50px per step, waiting until the previous step was applied
		while ( i < this.distance )
		{
			// stepPending is a handshake: the next step is computed only after the UI applied the
			// previous one.
			if ( !this.listener.pane.stepPending )
			{
				i += 50;
				// Math.min clamps the last step, e.g. distance 120 gives 50, 100, 120.
				this.listener.pane.panelHeight = ( this.startHeight + ( this.collapse ? -1 : 1 ) * Math.min( i, this.distance ) );
				this.listener.pane.stepPending = true;
				this.listener.pane.mainHandler.post( this.listener.pane.updateRunnable );
			}
			Thread.yield();
		}
		// Message 0 is sent after collapsing, 1 after expanding.
		this.listener.pane.mainHandler.sendEmptyMessage( this.collapse ? 0 : 1 );
	}
}
