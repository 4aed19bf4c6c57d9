/*
 * First layout step, run once views have sizes: it sizes the info area from the map height, pads
 * the info layout down, zooms to the route and shrinks the content panel to the short info block.
 * It hides the three detail tables and the share, picture and comment rows the config disables,
 * then posts PanelInitTask.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;
import android.view.ViewGroup;

import com.galvonex.lab.ar.util.CommonUtils;

import org.json.JSONObject;

class PanelLayoutTask implements Runnable
{
	final SPPOIBasicInfoPane pane;

	PanelLayoutTask( final SPPOIBasicInfoPane pane )
	{
		this.pane = pane;
	}

	@Override
	public void run()
	{
		final int i = this.pane.upButton.getHeight();
		final int j = this.pane.mapView.getHeight();
		// k caps the info height at half the map minus the up button; l is a 70dp floor.
		final int k = j / 2 - i;
		final int l = CommonUtils.dpToPx( 70.0F );
		this.pane.titleHeight = this.pane.titleView.getHeight();
		if ( this.pane.poiType == 2 )
		{
			this.pane.infoHeight = this.pane.poiListView.getHeight();
		}
		else
		{
			this.pane.infoHeight = this.pane.moreTextView.getHeight();
		}
		if ( this.pane.infoHeight < l )
		{
			this.pane.infoHeight = l;
		}
		// The cap is checked last, so it wins over the floor: map 800 and button 60 give k 340,
		// and a 500px text area ends at 340.
		if ( this.pane.infoHeight > k )
		{
			this.pane.infoHeight = k;
		}
		this.pane.infoSlideHeight = ( j + this.pane.infoHeight );
		this.pane.infoPadding = ( j - i );
		this.pane.infoLayout.setPadding( 0, this.pane.infoPadding, 0, 0 );
		this.pane.zoomToFitRoute();
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.pane.contentLayout.getLayoutParams();
		// The collapsed panel reaches just past shortInfoLayout, its bottom plus its bottom
		// margin, so the tables below stay out of sight.
		params.height = ( this.pane.shortInfoLayout.getBottom() + ( (ViewGroup.MarginLayoutParams) this.pane.shortInfoLayout.getLayoutParams() ).bottomMargin );
		this.pane.contentLayout.setLayoutParams( params );
		this.pane.basicTable.setVisibility( View.GONE );
		this.pane.pictureTable.setVisibility( View.GONE );
		this.pane.commentTable.setVisibility( View.GONE );
		CommonUtils.snapshotBackground(pane,pane.shareButton);
		CommonUtils.snapshotBackground(pane,pane.pictureButton);
		CommonUtils.snapshotBackground(pane,pane.commentButton);
		final JSONObject config = AppUtils.getInstance().getConfig();
		( (View) this.pane.shareButton.getParent() ).setVisibility(
					config.optBoolean( "poi_share_info_disabled" ) ? View.GONE : View.VISIBLE );
		( (View) this.pane.pictureButton.getParent() ).setVisibility(
					config.optBoolean( "poi_upload_picture_disabled" ) ? View.GONE : View.VISIBLE );
		( (View) this.pane.commentButton.getParent() ).setVisibility(
					config.optBoolean( "poi_leave_comment_disabled" ) ? View.GONE : View.VISIBLE );
		// Once set, expanded stays true; the config can only switch it on.
		this.pane.expanded = ( ( this.pane.expanded ) || ( config.optBoolean( "poi_auto_expand_panel_enabled" ) ) );
		// Posting defers PanelInitTask to a later UI message, so the heights it reads can reflect
		// the params set here.
		this.pane.contentLayout.post( new PanelInitTask( this ) );
	}
}
