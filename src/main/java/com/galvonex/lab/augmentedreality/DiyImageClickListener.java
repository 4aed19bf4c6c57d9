/*
 * Opens a picture from a JSON item list in an image viewer, using a copy in the temp directory
 * when it exists. Otherwise an ImageDownloadCallback saves the download to that same file and
 * opens the viewer.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.json.JSONArray;

class DiyImageClickListener implements View.OnClickListener
{
	final SPPOIBasicInfoPane pane;
	final JSONArray items;
	final int position;
	final String urlPrefix;
	DiyImageClickListener( final SPPOIBasicInfoPane pane, final JSONArray items, final int position, final String urlPrefix)
	{
		this.pane = pane;
		this.items = items;
		this.position = position;
		this.urlPrefix = urlPrefix;
	}

	@Override
	public void onClick( final View v )
	{
		final String str1 = this.items.optJSONObject( this.position ).optString( "id" );
		// The cache name strips path separators from the id and adds .jpg only when the id has no
		// dot: id abc gives diy_show_abc.jpg, a/b.png gives diy_show_ab.png.
		final File file = new File( AppUtils.tmpDir + File.separator + "diy_show_" + str1.replace( File.separator, "" ) + ( str1.contains( "." ) ? "" : ".jpg" ) );
		if ( !file.exists() )
		{
			// not cached yet: download it first, the callback opens the viewer
			this.pane.pictureDownloader.setListener( new ImageDownloadCallback( this, file ) );
			this.pane.pictureDownloader.setSearchText( this.urlPrefix + str1 );
			return;
		}
		final Intent intent = new Intent( "android.intent.action.VIEW" );
		intent.setDataAndType( Uri.fromFile( file ), "image/jpeg" );
		this.pane.startActivity( intent );
	}
}
