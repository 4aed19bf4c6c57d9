package com.galvonex.lab.augmentedreality;

import android.view.ViewGroup;

class PanelResizeTask implements Runnable
{
	final SPPOIBasicInfoPane pane;
	PanelResizeTask(final SPPOIBasicInfoPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void run()
	{
		final ViewGroup.LayoutParams params = this.pane.contentLayout.getLayoutParams();
		params.height = this.pane.panelHeight;
		this.pane.contentLayout.setLayoutParams(params);
		this.pane.panelLayout.invalidate();
		// Clearing stepPending lets PanelAnimationThread compute and post its next height step.
		this.pane.stepPending = false;
	}
}
