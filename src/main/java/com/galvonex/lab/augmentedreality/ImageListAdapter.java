/*
 * Fills each row's icon from image files and caches the decoded bitmaps by row key for the
 * adapter's lifetime. When a file exists, its bitmap is shown and the view is resized to it;
 * otherwise a bundled drawable is shown at its intrinsic size. A config flag can hide the
 * SuperKeyword search entry's icon, and the view's tag records that hiding so a recycled view can
 * be restored.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image list adapter.
 * 優先採用$key.png圖檔, 若不存在再用 mainPane.serviceId 指向的圖檔
 */
public class ImageListAdapter extends SimpleAdapter {
	/**
	 * Bitmaps decoded per key; nothing here evicts entries, and getBitmapCache hands out this same
	 * live map.
	 */
	private HashMap bitmapCache;
	private SPMainPane mainPane;

	public ImageListAdapter(Context context, List data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.bitmapCache = new HashMap();
		// The context must be an SPMainPane, or this cast throws ClassCastException.
		this.mainPane = (SPMainPane) context;
		bitmapCache.clear();
	}
	
	public Map getBitmapCache() {
		return bitmapCache;
	}
	
	@Override
	public void setViewImage(ImageView view, String key) {
		// A search node whose first child is SuperKeyword, with super_keyword_list_icon_disabled
		// set, gets its icon hidden and a non-null tag.
		FormField field = mainPane.mainNode.getChildByKey(key);
		if (field != null) {
			MenuNode smi = (MenuNode) field;
			if (smi.getNodeType().equals("search")) {
				AppInfo ai = (AppInfo) smi.getChildAt(0);
				if (ai.getKey().equals("SuperKeyword") && AppUtils.getInstance().getConfig().optBoolean("super_keyword_list_icon_disabled")) {
					view.setVisibility(View.INVISIBLE);
					view.setTag(new Object());
					return;
				}
			}
		}
		// A non-null tag marks a view hidden by the branch above; a recycled view is made visible
		// again before reuse.
		if (view.getTag() != null) {
			view.setTag(null);
			view.setVisibility(View.VISIBLE);
		}
		// The fallback serviceId is used as a file path as it stands.
		String imageFile = AppUtils.filesDirPath + File.separator + key + ".png";
		if (!FileUtils.fileExists(imageFile)) {
			imageFile = mainPane.serviceId;
		}
		// Detaches the old drawable's callback and clears the view before a new image is set.
		Drawable drawable = view.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
			view.setImageDrawable(null);
		}
		Bitmap bitmap = null;
		if ((imageFile != null) && (imageFile.length() != 0)) {
			// The cache is keyed by row key, not by path, so a fallback image is decoded and
			// stored once for each key that uses it.
			if (bitmapCache.containsKey(key)) {
				bitmap = (Bitmap) bitmapCache.get(key);
				view.setImageBitmap(bitmap);
			} else if (FileUtils.fileExists(imageFile)) {
				// If decodeFile returns null, that null is cached as well, so the file is not
				// decoded again and the sizing step below is skipped.
				bitmap = BitmapFactory.decodeFile(imageFile);
				bitmapCache.put(key, bitmap);
				view.setImageBitmap(bitmap);
			}
			if (bitmap != null) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// The bitmap's pixel size is treated as dp and converted to px for the layout.
				params.width = CommonUtils.dpToPx(bitmap.getWidth());
				params.height = CommonUtils.dpToPx(bitmap.getHeight());
				view.setLayoutParams(params);
			}
		} else {
			// A null or empty path uses the bundled sub_item_icon at its intrinsic size.
			drawable = mainPane.getResources().getDrawable(AppUtils.getResourceId(mainPane, "drawable", "sub_item_icon"));
			view.setImageDrawable(drawable);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = drawable.getIntrinsicWidth();
			params.height = drawable.getIntrinsicHeight();
			view.setLayoutParams(params);
		}
	}
}
