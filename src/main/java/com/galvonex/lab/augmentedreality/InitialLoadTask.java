package com.galvonex.lab.augmentedreality;

class InitialLoadTask implements Runnable
{
	final SPPOIBasicInfoPane pane;

	public InitialLoadTask( final SPPOIBasicInfoPane pane, final String id, final int loadMore)
	{
		this.pane = pane;
		// The share type and menu source are set at construction, not when run.
		this.pane.setShareType( id );
		this.pane.setMenuSource( loadMore );
	}

	@Override
	public void run()
	{
		this.pane.navigateNode( false );
	}
}
