/*
 * Handles the keyword search button. If the content pane is hidden, the click only opens it via
 * the down arrow. Otherwise the click makes sure the current service has a node id, taking the
 * first child of the main node that has one and saving its settings and query parameters, and then
 * shows a keyword list built from past search logs. If no such service exists it shows a toast
 * instead, and the setup hook runs in both cases.
 */
package com.galvonex.lab.augmentedreality;

import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.QueryParams;

import java.util.Iterator;
import java.util.Map;

/** Handler to process clicks on keyword search button in main pane */
class MainPaneSearchClickListener implements View.OnClickListener {
    final SPMainPane pane;

    MainPaneSearchClickListener(SPMainPane spMainPane) {
        pane = spMainPane;
    }

    @Override
    public void onClick(View v) {
        // A GONE content pane is opened by simulating a down-arrow click, and the search itself
        // waits for a later click.
        if (pane.contentPane.getVisibility() == View.GONE)
            pane.downArrow.performClick();
        else {
            if (pane.mainServiceNode == null || !pane.mainServiceNode.hasNodeId()) {
                Map children = pane.mainNode.getChildren();
                // Children are scanned in the map's key iteration order, so which service gets
                // picked depends on that map's ordering.
                Iterator iterator = children.keySet().iterator();

                // pick the first service that supports keyword search
                while (iterator.hasNext() && (pane.mainServiceNode == null || !pane.mainServiceNode.hasNodeId())) {
                    InfoItem item = (InfoItem) children.get(iterator.next());

                    if (item.hasNodeId()) {
                        pane.mainServiceNode = item;
                        // The title is blanked here, whereas a gallery selection shows the service
                        // title.
                        pane.serviceTitle.setText("");
                        Preferences.setString(pane, "pref_main_serv_id", pane.mainServiceNode.getId());
                        Preferences.setString(pane, "pref_main_info_style", pane.mainServiceNode.getLabel());
                        Preferences.setString(pane, "pref_main_check_no", pane.mainServiceNode.getKeyword());

                        // Query parameters are rebuilt from scratch in the order index, dev, para.
                        // searchIndexBase then holds the count after these entries.
                        QueryParams queryParams = QueryParams.getInstance();
                        queryParams.clear();
                        queryParams.setEntry(queryParams.getCount(), "index", pane.mainServiceNode.getNodeId(), false);
                        queryParams.setEntry(queryParams.getCount(), "dev", "android", false);
                        queryParams.setEntry(queryParams.getCount(), "para", pane.mainServiceNode.getDetail(), false);
                        pane.searchIndexBase = queryParams.getCount();
                        Preferences.setString(pane, "pref_main_chain_no", String.valueOf(pane.searchIndexBase));
                    }
                }
            }

            // If no child had a node id, mainServiceNode is left as it was and the user only gets a
            // toast naming its title.
            if (pane.mainServiceNode == null || !pane.mainServiceNode.hasNodeId()) {
                Toast.makeText(
                        pane,
                        String.format(pane.getString(AppUtils.getResourceId(pane, "string", "main_keyword_search_unavailable")), pane.mainServiceNode == null ? "" : pane.mainServiceNode.getTitle()),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The drop-down reads a cursor over stored search logs, and its tern column is
                // bound to the single text view of each keyword_list_items row.
                PlaceDao dbSearchTask = new PlaceDao(pane);
                Cursor cursor = dbSearchTask.querySearchLogs();
                SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(
                        pane,
                        AppUtils.getResourceId(pane, "layout", "keyword_list_items"),
                        cursor,
                        new String[] { "tern" },
                        new int[] { AppUtils.getResourceId(pane, "id", "keyword_list_item1") });

                // The new adapter is installed before the old one's cursor is released, and
                // changeCursor(null) closes that old cursor.
                Object oldAdapter = pane.keywordList.getAdapter();
                pane.keywordList.setAdapter(cursorAdapter);
                if (oldAdapter instanceof CursorAdapter)
                    ((CursorAdapter) oldAdapter).changeCursor(null);
                // The keyword list and the content pane swap visibility, and a visible up arrow is
                // collapsed by simulating its click.
                pane.keywordPane.setVisibility(View.VISIBLE);
                pane.contentPane.setVisibility(View.GONE);
                if (pane.upArrow.getVisibility() == View.VISIBLE)
                    pane.upArrow.performClick();
            }

            pane.onSetupHook();
        }
    }
}
