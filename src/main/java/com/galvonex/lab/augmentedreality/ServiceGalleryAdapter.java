/*
 * Supplies the service gallery with image views whose icon files are named by service id. The
 * constructor keeps only the main node's children whose summary, read as a version, is at most the
 * app version. It writes their ids into the pane's stickImageNames, picks the initial selection
 * and clears the pane's shared image cache, which getView then reads and fills by position.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/** Adapter for display categories in service panel */
public class ServiceGalleryAdapter extends BaseAdapter {
    private static final String tag = ServiceGalleryAdapter.class.getSimpleName();

    /**
     * Read once when the class loads. optInt gives 0 for a missing key, and 0 makes getCount
     * report one entry per service instead of pages.
     */
    public static final int itemsPerPage = AppUtils.getInstance().getConfig().optInt("main_service_items_per_page");

    protected Integer[] items = {};
    protected WeakReference contextRef;
    protected int itemWidth;
    protected int itemHeight;
    protected int selected;

    public ServiceGalleryAdapter(Context context) {
        super();

        contextRef = new WeakReference(context);
        Resources resources = context.getResources();

        float dimension = resources.getDimension(AppUtils.getResourceId(context, "dimen", "main_serv_item_width"));
        itemWidth = (int) (((SPMainPane) context).iconScaleX * dimension);
        dimension = resources.getDimension(AppUtils.getResourceId(context, "dimen", "main_serv_item_height"));
        itemHeight = (int) (((SPMainPane) context).iconScaleY * dimension);
        ArrayList allList = ((SPMainPane) context).mainNode.getChildList();
        ArrayList validList = new ArrayList();
        int count = allList.size();
        // The app version name and each child's summary must parse as floats, or Float.valueOf
        // throws NumberFormatException. For example, app version 2.1 keeps a child with summary
        // 2.0 and drops one with 2.5.
        float fltAppVersion = Float.valueOf(AppUtils.versionName);

        for (int i = 0; i < count; i++) {
            FormField formField = (FormField) allList.get(i);
            Float fltListVersion = Float.valueOf(((InfoItem) formField).getSummary());

            if (fltAppVersion >= fltListVersion)
                validList.add(formField);
        }

        int size = validList.size();
        ((SPMainPane) context).stickImageNames = new String[size];
        String savedServId = Preferences.getString((Context) contextRef.get(), "pref_main_serv_id");
        // Starts from the configured position, 0 if unset. A service whose id equals the saved
        // pref_main_serv_id overrides it, and when ids repeat the last match wins.
        int selPos = AppUtils.getInstance().getConfig().optInt("main_service_init_item_pos");

        // preselect the previously saved service, if any
        for (int i = 0; i < size; i++) {
            String servId = ((MenuNode) validList.get(i)).getId();
            ((SPMainPane) context).stickImageNames[i] = servId;
            selPos = savedServId != null && savedServId.equals(servId) ? i : selPos;
        }

        setSelected(selPos);
        ((SPMainPane) context).imageCache.clear();
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCount() {
        int pageCount;

        // Pages round up: 7 services at 3 per page gives ceil(7/3) = 3.
        if (itemsPerPage == 0)
            pageCount = ((SPMainPane) contextRef.get()).stickImageNames.length;
        else
            pageCount = (int) Math.ceil((double) ((SPMainPane) contextRef.get()).stickImageNames.length / itemsPerPage);

        return pageCount;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = (Context) contextRef.get();
        ImageView imageView = new ImageView(context);
        // Each position maps to a PNG named after the service id in the app files directory, and a
        // missing file falls back to a stock platform frame drawable.
        String imageFile = AppUtils.filesDirPath + "/" + ((SPMainPane) context).stickImageNames[position] + ".png";
        Map imageCache = ((SPMainPane) contextRef.get()).imageCache;
        Bitmap bitmap;
        // Bitmaps are reused by position, and the constructor empties the cache, so positions from
        // an earlier service list are not served.
        if (imageCache.containsKey(position)) {
            bitmap = (Bitmap) imageCache.get(position);
        } else {
            if (FileUtils.fileExists(imageFile))
                bitmap = BitmapFactory.decodeFile(imageFile);
            else
                bitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.alert_dark_frame);

            imageCache.put(position, bitmap);
        }

        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable, and
        // anti-aliasing smooths the FIT_XY scaling to the fixed item size.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        drawable.setAntiAlias(true);

        // The id carries the position and the tag carries the service id, so both can be read back
        // from the view.
        imageView.setId(position);
        imageView.setTag(((SPMainPane) context).stickImageNames[position]);

        return imageView;
    }
}
