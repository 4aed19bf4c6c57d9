/*
 * Click handler that opens the activity class the application returns for index 2, passing the POI
 * title, the edit form path from the pane's POI data, a node code of 1 and an edit mode string as
 * extras.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.view.View;

import com.galvonex.lab.ar.search.PoiSearch;

class DetailLinkClickListener implements View.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	final String title;
	DetailLinkClickListener( final SPPOIBasicInfoPane pane, final String title )
	{
		this.pane = pane;
		this.title = title;
	}

	@Override
	public void onClick( final View v )
	{
		final Intent intent = new Intent( this.pane, ( (SPApp) this.pane.getApplication() ).getActivityClass( 2 ) );
		intent.putExtra( "nodetitle", this.title );
		// An absent edit form column gives an empty string here, not null.
		intent.putExtra( "nodepath", this.pane.poiInfo.optString( PoiSearch.EDIT_FORM_COLUMN ) );
		intent.putExtra( "nodecode", 1 );
		intent.putExtra( "nodeedit", "edit_data" );
		this.pane.startActivity( intent );
	}
}
