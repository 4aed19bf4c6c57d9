/*
 * Binds search result rows in which each bound value is an index into the pane's dataHelper items,
 * and each item's JSON may override colours. setViewImage stores the index on the icon and
 * replaces the row background with the item's image. setViewText reads that tag back to choose
 * per-field text colours. Default colours come from preferences and from the first text views
 * bound.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchResultAdapter extends SimpleAdapter {

    private final boolean hasDarkTheme = AppUtils.isLocationUnavailable();
    /**
     * Drawables keyed by full image path, consulted before decoding the file again; exposed
     * through getImageCache.
     */
    private Map imageCache = new HashMap();
    
    /**
     * Each field's colours as taken from the first view bound, so a recycled view that had an item
     * colour applied can return to the layout's colour.
     */
    private ColorStateList nameColors;
    private ColorStateList descColors;
    private ColorStateList distColors;

    private SPSearchPane activity;

    private String defaultBgColor;
    private String defaultFgColor;
    private boolean imagesEnabled;

    public SearchResultAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.activity = (SPSearchPane) context;
        defaultBgColor = Preferences.getString(context, "pref_main_bgcolor");
        defaultFgColor = Preferences.getString(context, "pref_main_ftcolor");
    }

    public Map getImageCache() {
        return imageCache;
    }

    public void setImagesEnabled(boolean imagesEnabled) {
        this.imagesEnabled = imagesEnabled;
    }
    
    @Override
    public void setViewImage(final ImageView imageV, String value) {
        imageV.setTag(value);
        // The icon is hidden unless hasDarkTheme is set and noPrefix is off; the row background
        // below is set in either case.
        if (!hasDarkTheme || activity.noPrefix) {
            imageV.setVisibility(View.GONE);
        }
        // value is the row's item index, so "3" reads item 3. setViewText reads the same tag, so
        // the icon must be bound before the row's texts.
        JSONObject jo = activity.dataHelper.getItem(Integer.parseInt(value));
        String imageName = jo.optString("lg");
        String imagePath = AppUtils.filesDirPath + File.separator + imageName + ".png";
        View parentView = (View) imageV.getParent();
        // With the image file present and images enabled, the image becomes the row's normal
        // background and a solid colour covers the pressed, selected and focused states; otherwise
        // the row gets the cust_list drawable.
        if (FileUtils.fileExists(imagePath) && imagesEnabled) {
            Drawable drawable;
            if (imageCache.containsKey(imagePath)) {
                drawable = (Drawable) imageCache.get(imagePath);
            } else {
                drawable = Drawable.createFromPath(imagePath);
            }
                StateListDrawable states = new StateListDrawable();
                // The colour is the item's "lb", else the preference default, with any '#'
                // removed, so "#FF8800" becomes "FF8800" and is parsed back as "#FF8800". When
                // both are empty, the colour comes from the parent's current background in its
                // pressed state, which must be a ColorDrawable.
                String bgColor = jo.optString("lb");
                if (bgColor.length() == 0) {
                    bgColor = defaultBgColor;
                }
                bgColor = bgColor.replace("#", "");
                ColorDrawable c;
                if (bgColor.length() == 0) {
                    Drawable bg = parentView.getBackground();
                    bg.setState(new int[] {android.R.attr.state_pressed});
                    c = (ColorDrawable) bg.getCurrent();
                } else {
                    c = new ColorDrawable(Color.parseColor("#" + bgColor));
                }
                states.addState(new int[] { android.R.attr.state_pressed }, c);
                states.addState(new int[] { android.R.attr.state_selected }, c);
                states.addState(new int[] { android.R.attr.state_focused }, c);
                // A StateListDrawable uses the first state set that matches, and the empty set
                // matches every state, so it is added last to serve only as the fallback.
                states.addState(new int[] {}, drawable);
                parentView.setBackgroundDrawable(states);
        } else {
            parentView.setBackgroundDrawable(activity.getResources().getDrawable(AppUtils.getResourceId(activity, "drawable", "cust_list")));
        }
    }
    
    @Override
    public void setViewText(TextView textView, String text) {
        // Finds the row's icon to recover the item index that setViewImage stored as its tag.
        ImageView imageV = (ImageView) ((ViewGroup) textView.getParent()).findViewById(AppUtils.getResourceId(activity, "id", "srch_icon"));
        String imageIdx = imageV.getTag().toString();
        JSONObject jo = activity.dataHelper.getItem(Integer.parseInt(imageIdx));
        ColorStateList defaultColors = textView.getTextColors();
        String key = "";
        ColorStateList defaultColors2;
        // srch_name reads item key "lw", srch_desc reads "lad" and srch_dist reads "ld". Any other
        // view keeps its current colours, and its empty key yields no override.
        if (textView.getId() == AppUtils.getResourceId(activity, "id", "srch_name")) {
            key = "lw";
            if (nameColors == null) {
                nameColors = defaultColors;
            }
            defaultColors2 = nameColors;
        } else if (textView.getId() == AppUtils.getResourceId(activity, "id", "srch_desc")) {
            key = "lad";
            if (descColors == null) {
                descColors = defaultColors;
            }
            defaultColors2 = descColors;
        } else if (textView.getId() == AppUtils.getResourceId(activity, "id", "srch_dist")) {
            key = "ld";
            if (distColors == null) {
                distColors = defaultColors;
            }
            defaultColors2 = distColors;
        } else {
            defaultColors2 = defaultColors;
        }
        String color = jo.optString(key);
        // An item colour such as "0000FF" becomes one ColorStateList that uses it for all four
        // states, so pressing the row does not change the text colour.
        if (color != null && color.length() > 0) {
            int[][] states = new int[][] { { android.R.attr.state_pressed }, 
                    { android.R.attr.state_selected },
                    { android.R.attr.state_focused }, new int[0] 
                    };
            int c = Color.parseColor("#" + color.replace("#", ""));
            int[] colors = new int[] { c, c, c, c };
            defaultColors2 = new ColorStateList(states, colors);
        }
        textView.setTextColor(defaultColors2);
        // In noPrefix mode the text may wrap, and its left padding is set to 6 dp to match the
        // hidden icon.
        if (activity.noPrefix) {
            textView.setSingleLine(false);
            textView.setPadding(CommonUtils.dpToPx(6.0F), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        }
        super.setViewText(textView, text);
    }

}
