/*
 * Supplies the service toolbar's gallery items, one per service name held by the SPSearchPane,
 * which is reached through a weak reference. Each call inflates a new item whose image is read
 * from files named after the service. The selected position gets the focused image and the others
 * get the plain one, and both kinds are cached on the pane. Items are sized from two dimension
 * resources, use their position as view id and the service name as image tag, and show the label
 * at the same position.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.lab.ar.util.CommonUtils;

import java.lang.ref.WeakReference;

public class SearchServiceGalleryAdapter extends BaseAdapter {

    private static final String TAG = SearchServiceGalleryAdapter.class.getSimpleName();
    /**
     * Held weakly so the adapter does not keep the pane alive; every method casts it back to
     * SPSearchPane and assumes it is still there.
     */
    @SuppressWarnings("rawtypes")
    private WeakReference activityRef;
    /**
     * Indexed by position like serviceNames, so it needs at least as many entries as there are
     * services.
     */
    private String[] labels;
    private int itemWidth;
    private int itemHeight;
    /**
     * Starts at 0, so the first service is drawn as selected until setSelectedPosition is called.
     * The setter only stores the value; the gallery has to be refreshed before the change shows.
     */
    private int selectedPosition;

    /**
     * Items take the toolbar items' size, and labels holds one title per service name.
     */
    public SearchServiceGalleryAdapter(Context context, String[] labels) {
        activityRef = new WeakReference(context);
        this.labels = labels;
        itemWidth = (int) context.getResources().getDimension(AppUtils.getResourceId(context, "dimen", "srch_serv_item_width"));
        itemHeight = (int) context.getResources().getDimension(AppUtils.getResourceId(context, "dimen", "srch_serv_item_height"));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return ((SPSearchPane) activityRef.get()).serviceNames.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = (Context) activityRef.get();
        ImageView imageView;
        TextView textView;

        final View itemView = View.inflate(context, AppUtils.getResourceId(context, "layout", "srch_top_service_item"), null);

        imageView = (ImageView) itemView.findViewById(AppUtils.getResourceId(context, "id", "gallery_img"));
        textView = (TextView) itemView.findViewById(AppUtils.getResourceId(context, "id", "gallery_txt"));
        // The selected item's large image is cached in focusedIconCache by service name. A missing file
        // falls back to a system frame drawable, which is cached too, so the file check is not
        // repeated.
        if (position == selectedPosition) {
            String currentName = ((SPSearchPane)context).serviceNames[position];
            // For service "food", the selected image is "food_f.png" and the plain one is
            // "food.png", both in filesDirPath.
            String fullImagePath = AppUtils.filesDirPath + "/" + currentName + "_f.png";
            Drawable drawable;
            if (((SPSearchPane)context).focusedIconCache.containsKey(currentName)) {
                drawable = (Drawable) ((SPSearchPane)context).focusedIconCache.get(currentName);
            } else {
                if (FileUtils.fileExists(fullImagePath)) {
                    drawable = CommonUtils.loadBitmapDrawable(context, fullImagePath);
                } else {
                    drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.alert_dark_frame));
                }
                ((SPSearchPane)context).focusedIconCache.put(currentName, drawable);
            }
            imageView.setImageDrawable(drawable);
            // The gallery finds items by their position id. Until the selected item has been added
            // to it, that item's image view is stored as the gallery's tag.
            if (((SPSearchPane)context).gallery.findViewById(selectedPosition) == null) {
                ((SPSearchPane)context).gallery.setTag(imageView);
            }
        } else {
            // Unselected items use plainIconCache, which is keyed by position rather than by service name.
            String smallImagePath = AppUtils.filesDirPath + "/" + ((SPSearchPane)context).serviceNames[position] + ".png";
            Bitmap bitmap;
            if (((SPSearchPane)activityRef.get()).plainIconCache.containsKey(position)) {
                bitmap = (Bitmap) ((SPSearchPane)activityRef.get()).plainIconCache.get(position);
            } else {
                if (FileUtils.fileExists(smallImagePath)) {
                    bitmap = BitmapFactory.decodeFile(smallImagePath);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.alert_dark_frame);
                }
                ((SPSearchPane)activityRef.get()).plainIconCache.put(position, bitmap);
            }
            imageView.setImageBitmap(bitmap);
        }
        // A top padding of itemHeight places the label below the image. The image is forced to
        // itemWidth by itemHeight and stretched to fill it.
        textView.setPadding(0, itemHeight, 0, 0);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        fp.width = itemWidth;
        fp.height = itemHeight;

        imageView.setLayoutParams(fp);
        itemView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);

        // Using the position as the view id lets the gallery look items up by position, as the
        // selected-item check above does.
        itemView.setId(position);
        imageView.setTag(((SPSearchPane)context).serviceNames[position]);
        textView.setText(labels[position]);
        return itemView;
    }

}
