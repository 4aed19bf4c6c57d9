/*
 * Reacts to the gallery settling on a service. It makes that child the pane's current and root
 * node, saves its settings, rebuilds the shared query parameters and swaps icons so the selected
 * item shows its focused image. The previously highlighted view, kept as the gallery's tag, gets
 * its normal bitmap back from the cache or from disk. It then loads the service's sub list, opens
 * the content area or runs the empty hook, and continues any stored deep link.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.QueryParams;
import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;

/** Handles selection of a service item in the service panel */
class ServiceItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SPMainPane pane;

    ServiceItemSelectedListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SPCoverFlowView gallery = (SPCoverFlowView) parent;
        ServiceGalleryAdapter adapter = (ServiceGalleryAdapter) gallery.getAdapter();
        int prevSelected = adapter.getSelected();
        String servId = pane.stickImageNames[position];
        ImageView imageView = (ImageView) view;
        ImageView lastSelectedView = (ImageView) gallery.getTag();
        Drawable icon = null;

        pane.mainServiceNode = (InfoItem) pane.mainNode.getChildByKey(servId);
        pane.rootNode = pane.mainServiceNode;
        Preferences.setString(pane, "pref_main_ftcolor", pane.mainServiceNode.getHint());
        Preferences.setString(pane, "pref_main_bgcolor", pane.mainServiceNode.getFooter());
        Preferences.setBoolean(pane, "pref_main_has_index", pane.mainServiceNode.hasNodeId());

        // serviceId becomes the path to the service's _i.png file, or an empty string when that
        // file does not exist.
        pane.serviceId = AppUtils.filesDirPath + File.separator + pane.mainServiceNode.getId() + "_i.png";
        if (!FileUtils.fileExists(pane.serviceId))
            pane.serviceId = "";

        if (AppUtils.getInstance().getConfig().optBoolean("main_keyword_button_invisible"))
            pane.keywordBtn.setVisibility(View.INVISIBLE);

        // restore the normal image of the previously selected item
        if (prevSelected != position && lastSelectedView != null) {
            Bitmap bitmap = (Bitmap) pane.imageCache.get(prevSelected);
            String imageFile = AppUtils.filesDirPath + "/" + pane.stickImageNames[prevSelected] + ".png";

            // A cache miss reloads the image from disk, and running out of memory while decoding
            // falls back to the small stock frame drawable.
            if (bitmap == null) {
                try {
                    if (FileUtils.fileExists(imageFile))
                        bitmap = BitmapFactory.decodeFile(imageFile);
                    else
                        bitmap = BitmapFactory.decodeResource(pane.getResources(), android.R.drawable.alert_dark_frame);
                } catch (OutOfMemoryError e) {
                    bitmap = BitmapFactory.decodeResource(pane.getResources(), android.R.drawable.alert_dark_frame);
                }
            }

            lastSelectedView.setImageBitmap(bitmap);
            // Clearing the local variable as well as the tag lets the later null check adopt the
            // new view as the highlight.
            lastSelectedView = null;
            gallery.setTag(lastSelectedView);
        }

        String imageFile = AppUtils.filesDirPath + "/" + servId + "_f.png";

        // The focused _f.png drawable is cached per service id unless
        // main_service_image_cache_disabled is true. If the file is missing, icon stays null and
        // the view keeps its current image.
        if (pane.viewCache.containsKey(servId))
            icon = (Drawable) pane.viewCache.get(servId);
        else {
            if (FileUtils.fileExists(imageFile))
                icon = CommonUtils.loadBitmapDrawable(pane, imageFile);

            if (icon != null)
                if (!AppUtils.getInstance().getConfig().optBoolean("main_service_image_cache_disabled"))
                    pane.viewCache.put(servId, icon);
        }

        if (icon != null)
            imageView.setImageDrawable(icon);

        pane.serviceTitle.setText(pane.mainServiceNode.getTitle());
        Preferences.setString(pane, "pref_main_serv_id", servId);
        Preferences.setString(pane, "pref_main_info_style", pane.mainServiceNode.getLabel());
        Preferences.setString(pane, "pref_main_check_no", pane.mainServiceNode.getKeyword());

        // Rebuilt in the order index, dev, para, and searchIndexBase is the count afterwards.
        // ServiceItemClickListener does the same.
        QueryParams queryParams = QueryParams.getInstance();
        queryParams.clear();
        queryParams.setEntry(queryParams.getCount(), "index", pane.mainServiceNode.getNodeId(), false);
        queryParams.setEntry(queryParams.getCount(), "dev", "android", false);
        queryParams.setEntry(queryParams.getCount(), "para", pane.mainServiceNode.getDetail(), false);
        pane.searchIndexBase = queryParams.getCount();
        Preferences.setString(pane, "pref_main_chain_no", String.valueOf(pane.searchIndexBase));

        // If the same item is selected again while a highlight exists, neither block runs, so the
        // tag and the stored selection stay as they were.
        if (lastSelectedView == null) {
            adapter.setSelected(position);
            gallery.setTag(imageView);
        }

        pane.loadSubList(position, servId);

        // When config hides the keyword button and the content pane is closed, the pane is opened
        // through the down arrow; otherwise only the empty hook runs.
        if (pane.keywordBtn.getVisibility() == View.INVISIBLE && pane.contentPane.getVisibility() == View.GONE)
            pane.downArrow.performClick();
        else
            pane.onEmptyHook();

        // A deep link that selected this service goes on to its node (see onServiceSelected),
        // while the link has a code left to take.
        if (DeepLinkRouter.getInstance().hasStoredUri(pane)) pane.handleLaunchState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
