/*
 * Receives a downloaded picture and puts a downscaled copy into the image view of one row of a
 * container. The first array holds the image and the first byte of the second the row index; data
 * that cannot be decoded leaves the row unchanged.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvonex.lab.ar.net.ImageLoadListener;
import com.galvonex.lab.ar.util.CommonUtils;

class ThumbnailLoadCallback
	implements ImageLoadListener
{
	final SPPOIBasicInfoPane pane;
	final LinearLayout container;

	ThumbnailLoadCallback( final SPPOIBasicInfoPane pane, final LinearLayout container )
	{
		this.pane = pane;
		this.container = container;
	}

	@Override
	public void onProgress( Long progress )
	{
	}

	@Override
	public void onComplete( byte[]... data )
	{
		byte[] imageBytes = data[0];
		int idx = data[1][0];
		if ( imageBytes != null )
		{
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			try
			{
				// A bounds-only pass reads the size without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length, options );
				if ( ( options.outHeight > 0 ) && ( options.outWidth > 0 ) )
				{
					options.inJustDecodeBounds = false;
					options.inSampleSize = 2;
					// pick a sample size that brings the thumbnail down to about 100px
					while ( ( options.outWidth / options.inSampleSize > 100 ) || ( options.outHeight / options.inSampleSize > 100 ) )
					{
						options.inSampleSize += 1;
					}
					options.inSampleSize -= 1;
					if ( bitmap != null )
					{
						CommonUtils.recycleBitmap( bitmap );
					}
					bitmap = BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length, options );
				}
			}
			catch ( Exception e )
			{
			}
			if ( bitmap != null )
			{
				( (ImageView) this.container.getChildAt( idx ).findViewById( AppUtils.getResourceId( this.pane, "id", "pic_item_img" ) ) ).setImageBitmap( bitmap );
			}
		}
	}
}
