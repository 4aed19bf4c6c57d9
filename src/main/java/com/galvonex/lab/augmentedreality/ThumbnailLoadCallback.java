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
		byte[] iip = data[0];
		// The child index travels in one signed byte, so only 0 to 127 reach the right child.
		int idx = data[1][0];
		if ( iip != null )
		{
			Bitmap localBitmap = null;
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			try
			{
				// The first pass reads only the dimensions and allocates no pixels.
				localOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray( iip, 0, iip.length, localOptions );
				if ( ( localOptions.outHeight > 0 ) && ( localOptions.outWidth > 0 ) )
				{
					localOptions.inJustDecodeBounds = false;
					localOptions.inSampleSize = 2;
					// pick a sample size that brings the thumbnail down to about 100px
					while ( ( localOptions.outWidth / localOptions.inSampleSize > 100 ) || ( localOptions.outHeight / localOptions.inSampleSize > 100 ) )
					{
						localOptions.inSampleSize += 1;
					}
					// Steps back one from the first size that fits, e.g. 800x600 reaches 8
					// (100x75) and ends at 7.
					localOptions.inSampleSize -= 1;
					if ( localBitmap != null )
					{
						CommonUtils.recycleBitmap( localBitmap );
					}
					localBitmap = BitmapFactory.decodeByteArray( iip, 0, iip.length, localOptions );
				}
			}
			catch ( Exception localException )
			{
			}
			// A failed or skipped decode leaves the thumbnail unchanged.
			if ( localBitmap != null )
			{
				( (ImageView) this.container.getChildAt( idx ).findViewById( AppUtils.getResourceId( this.pane, "id", "pic_item_img" ) ) ).setImageBitmap( localBitmap );
			}
		}
	}
}
