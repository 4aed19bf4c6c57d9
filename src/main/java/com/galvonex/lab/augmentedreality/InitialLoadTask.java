package com.galvonex.lab.augmentedreality;

class InitialLoadTask implements Runnable
{
	final SPPOIBasicInfoPane pane;

	public InitialLoadTask( final SPPOIBasicInfoPane pane, final String id, final int loadMore)
	{
		this.pane = pane;
		// The node id and load-more are set at construction, not when run.
		this.pane.setNodeId( id );
		this.pane.setLoadMore( loadMore );
	}

	@Override
	public void run()
	{
		this.pane.navigateNode( false );
	}
}
