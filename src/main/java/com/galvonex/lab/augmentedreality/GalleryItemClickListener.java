/*
 * Handles taps on the service gallery. It records the tapped menu node's title and search labels
 * on the pane, switches the previously focused item back to its plain icon, and shows the focused
 * icon on the tapped one, caching both kinds of bitmap. The gallery's tag holds the ImageView now
 * showing a focused icon, and the adapter's selected position holds its index. When the selection
 * changes outside a reset, it posts a ScrollPositionRunnable carrying the previous position.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvonex.lab.ar.model.ExtraParamItem;
import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.util.CommonUtils;

class GalleryItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final SPSearchPane pane;

    GalleryItemClickListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Gallery gallery = (Gallery)adapterview;
        SearchServiceGalleryAdapter adapter = (SearchServiceGalleryAdapter)gallery.getAdapter();
        // An empty adapter has nothing to select, so the tap is ignored.
        if(adapter.getCount() == 0)
            return;
        // The old selection is read before setSelectedPosition overwrites it below.
        int k = adapter.getSelectedPosition();
        String s = pane.serviceNames[i];
        // The first child of subService must be an IndexedNode whose items line up with
        // serviceNames by index.
        MenuNode item = (MenuNode)((IndexedNode)pane.subService.getChildAt(0)).getItem(i);
        pane.locationName = item.getTitle();
        if(item.getNodeType().equals("search"))
        {
            // For "search" nodes the first child must be an ExtraParamItem. Its text and caption
            // become the pending and scope labels.
            ExtraParamItem extra = (ExtraParamItem)item.getChildAt(0);
            pane.pendingLabel = extra.getText();
            pane.scopeLabel = extra.getCaption();
        }
        Object tag = gallery.getTag();
        // Restore the plain icon of the previously selected item
        if(k != i && tag != null)
        {
            ImageView imageview = (ImageView)tag;
            // Plain icons are cached by position. Focused icons are cached by service name.
            Bitmap bitmap = (Bitmap)pane.plainIconCache.get(k);
            if(bitmap == null)
            {
                // Icons are read from files named after the service, with a system frame drawable
                // as fallback.
                String path = AppUtils.filesDirPath + "/" + pane.serviceNames[k] + ".png";
                try
                {
                	if(FileUtils.fileExists(path))
                		bitmap = BitmapFactory.decodeFile(path);
                	else
                		bitmap = BitmapFactory.decodeResource(pane.getResources(), android.R.drawable.alert_dark_frame);
                	pane.plainIconCache.put(k, bitmap);
                }
                catch(java.lang.OutOfMemoryError outofmemoryerror)
                {
                	// On OutOfMemoryError the fallback is used but not cached, so a later tap
                	// retries the file.
                	bitmap = BitmapFactory.decodeResource(pane.getResources(), android.R.drawable.alert_dark_frame);
                }
            }
            imageview.setImageBitmap(bitmap);
            // Clearing the tag lets the block below record the new focused view and position.
            tag = null;
            gallery.setTag(null);
        }
        ImageView galleryImage = (ImageView)view.findViewById(AppUtils.getResourceId(pane, "id", "gallery_img"));
        String focusedPath = AppUtils.filesDirPath + "/" + s + "_f.png";
        Drawable drawable;
        if(pane.focusedIconCache.containsKey(s)) {
        	drawable = (Drawable)pane.focusedIconCache.get(s);
        }
        else
        {
        	if(FileUtils.fileExists(focusedPath))
        		drawable = CommonUtils.loadBitmapDrawable(pane, focusedPath);
        	else
        		drawable = new BitmapDrawable(BitmapFactory.decodeResource(pane.getResources(), android.R.drawable.alert_dark_frame));
        	pane.focusedIconCache.put(s, drawable);
        }
        galleryImage.setImageDrawable(drawable);
        // The tag is still set only when the same item was tapped again. The stored selection is
        // then left as it is.
        if(tag == null)
        {
            adapter.setSelectedPosition(i);
            gallery.setTag(galleryImage);
        }
        // pane.resultsEmpty is set by the reset dialogs before a programmatic reselection, so that
        // click does not post a scroll runnable.
        if(k != i && !pane.resultsEmpty)
            view.post(new ScrollPositionRunnable(this, k));
        pane.resultsEmpty = false;
    }
}
