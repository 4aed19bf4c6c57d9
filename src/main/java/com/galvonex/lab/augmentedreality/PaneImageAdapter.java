/*
 * Fills each row of a SimpleAdapter list with an image and text styled from settings held by the
 * hosting pane, which must be the SPCustomPane passed as the context. For each row, setViewImage
 * loads a PNG from the app files directory, or else the pane's icon path, and sizes the ImageView
 * to match the bitmap. It then gives the image's parent view a state-list background built from
 * the pane's background image and highlight color. setViewText applies the pane's foreground color
 * before the base class sets the text.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaneImageAdapter extends SimpleAdapter {
    /**
     * Gates the state-list background step; this class never sets it to false.
     */
    private boolean hasStateBackground = true;
    /**
     * Holds background drawables created from a path; the map is exposed through getDrawableCache.
     */
    private Map drawableCache = new HashMap();

    private SPCustomPane pane;

    public PaneImageAdapter(Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The cast throws ClassCastException unless the context is an SPCustomPane.
        pane = (SPCustomPane)context;
    }

    public Map getDrawableCache() {
        return drawableCache;
    }

    @Override
    public void setViewImage(ImageView imageView, String imageName) {
        // For example, the image name "star" resolves to "star.png" inside AppUtils.filesDirPath.
        String imagePath = AppUtils.filesDirPath + File.separator + imageName + ".png";
        // A name containing "_s" marks the favorite row: its parent view is recorded on the pane
        // and the files-directory path is discarded.
        if (imageName.contains("_s")) {
            pane.favoriteView = (View)imageView.getParent();
            imagePath = "";
        }
        // When no file exists at the path, the pane's icon path is used instead, which may be
        // null.
        if (!FileUtils.fileExists(imagePath)) {
            imagePath = pane.iconPath;
        }
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // The layout size is taken from the bitmap's dimensions after CommonUtils.dpToPx,
            // overriding whatever size the row layout declared.
            int width = CommonUtils.dpToPx(bitmap.getWidth());
            int height = CommonUtils.dpToPx(bitmap.getHeight());
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }
        String backgroundPath = pane.backgroundPath;
        if ((backgroundPath != null) && FileUtils.fileExists(backgroundPath) && (hasStateBackground)) {
            Object normalDrawable;
            if (drawableCache.containsKey(backgroundPath)) {
                normalDrawable = (Drawable)drawableCache.get(backgroundPath);
            } else {
                normalDrawable = Drawable.createFromPath(backgroundPath);
                drawableCache.put(imageName, normalDrawable);
            }
            View parent = (View)imageView.getParent();
            // StateListDrawable picks the first matching entry, so the empty state set, which
            // matches every state, must be added after the three highlight states or it would hide
            // them.
            StateListDrawable stateDrawable = new StateListDrawable();
            // Pressed, selected and focused states use the configured color, or transparent if none is set.
            ColorDrawable highlightDrawable = new ColorDrawable((pane.backgroundColor == null) || (pane.backgroundColor.length() == 0)? pane.getResources().getColor(android.R.color.transparent) : Color.parseColor("#" + pane.backgroundColor.replace("#", "")));
            stateDrawable.addState(new int[] { android.R.attr.state_pressed }, highlightDrawable);
            stateDrawable.addState(new int[] { android.R.attr.state_selected }, highlightDrawable);
            stateDrawable.addState(new int[] { android.R.attr.state_focused }, highlightDrawable);
            stateDrawable.addState(new int[0], (Drawable)normalDrawable);
            // Setting the background on the parent makes the whole row cell show the highlight,
            // not just the image.
            parent.setBackgroundDrawable(stateDrawable);
        }
    }

    @Override
    public void setViewText(TextView view, String text) {
        if ((pane.foregroundColor != null) && (pane.foregroundColor.length() > 0)) {
            int[][] stateSets = new int[4][];
            stateSets[0] = new int[] {android.R.attr.state_pressed};
            stateSets[1] = new int[] {android.R.attr.state_selected};
            stateSets[2] = new int[] {android.R.attr.state_focused};
            stateSets[3] = new int[0];
            // Any "#" is stripped and then one is prepended, so "FF0000" and "#FF0000" parse the
            // same; a malformed value makes Color.parseColor throw IllegalArgumentException.
            int color = Color.parseColor("#" + pane.foregroundColor.replace("#", ""));
            int[] colors = new int[4];
            colors[0] = color;
            colors[1] = color;
            colors[2] = color;
            colors[3] = color;
            // The same color is used in all four states, so pressed or selected rows keep their
            // text color.
            view.setTextColor(new ColorStateList(stateSets, colors));
        }
        super.setViewText(view, text);
    }
}
