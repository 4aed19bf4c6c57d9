/*
 * Makes the clicked gallery item the pane's current and root service. It looks up the child by the
 * id stored at the tag's index, saves its colours, flags, title and search settings, rebuilds the
 * query parameters, records the selection and hides the sub panel.
 */
package com.galvonex.lab.augmentedreality;

import android.view.View;

import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.QueryParams;

class ServiceItemClickListener implements View.OnClickListener {
    final SPMainPane pane;

    ServiceItemClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be an integer index into stickImageNames, or parseInt throws
        // NumberFormatException.
        int selected = Integer.parseInt(v.getTag().toString());
        String servId = pane.stickImageNames[selected];
        ServiceGalleryAdapter adapter = (ServiceGalleryAdapter) pane.subGallery.getAdapter();
        pane.mainServiceNode = (InfoItem) pane.mainNode.getChildByKey(servId);

        Preferences.setString(pane, "pref_main_ftcolor", pane.mainServiceNode.getHint());
        Preferences.setString(pane, "pref_main_bgcolor", pane.mainServiceNode.getFooter());
        Preferences.setBoolean(pane, "pref_main_has_index", pane.mainServiceNode.hasNodeId());
        pane.serviceTitle.setText(pane.mainServiceNode.getTitle());
        Preferences.setString(pane, "pref_main_serv_id", servId);
        Preferences.setString(pane, "pref_main_info_style", pane.mainServiceNode.getLabel());
        Preferences.setString(pane, "pref_main_check_no", pane.mainServiceNode.getKeyword());

        QueryParams queryParams = QueryParams.getInstance();
        queryParams.clear();
        // The entries go in the same order as in the selection handler: index, dev, para.
        // searchIndexBase stores the count after these three and is saved as text.
        queryParams.setEntry(queryParams.getCount(), "index", pane.mainServiceNode.getNodeId(), false);
        queryParams.setEntry(queryParams.getCount(), "dev", "android", false);
        queryParams.setEntry(queryParams.getCount(), "para", pane.mainServiceNode.getDetail(), false);
        pane.searchIndexBase = queryParams.getCount();
        Preferences.setString(pane, "pref_main_chain_no", String.valueOf(pane.searchIndexBase));

        adapter.setSelected(selected);
        pane.rootNode = pane.mainServiceNode;

        pane.setSubVisible(false);
    }
}
