/*
 * Finishes a download started by DiyImageClickListener: it closes the downloader's dialog, writes
 * the last response bytes to the target file and opens that file in an image viewer. False is
 * returned after success and after a failed write alike.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galvonex.lab.ar.search.DialogListener;

import java.io.File;
import java.io.IOException;

class ImageDownloadCallback implements DialogListener
{
	final DiyImageClickListener clickListener;
	final File file;
	ImageDownloadCallback( final DiyImageClickListener clickListener, final File file )
	{
		this.clickListener = clickListener;
		this.file = file;
	}

	@Override
	public boolean onDialogDone()
	{
		this.clickListener.pane.pictureDownloader.dismissDialog();
		try
		{
			// With map support the file's own folder, its path with the name removed, is created;
			// otherwise the temp directory is.
			FileUtils.createDirectories(
					this.clickListener.pane.hasMapSupport ? this.file.getPath().replace( this.file.getName(), "" ) : AppUtils.tmpDir );
			FileUtils.writeBytes( SearchDialRequest.parseResponseJson().getLastResponseBytes(), this.file );
			final Intent intent = new Intent( "android.intent.action.VIEW" );
			intent.setDataAndType( Uri.fromFile( this.file ), "image/jpeg" );
			this.clickListener.pane.startActivity( intent );
			return false;
		}
		catch ( IOException e )
		{
			// A failed write is only logged, and no viewer is opened.
			Log.e( "ImageDownloadCallback", "Could not save downloaded image to " + this.file.getPath(), e );
		}
		return false;
	}
}
