/*
 * OK handler for the result dialog. It reads the toolbar index stored in toolbarGroup's tag,
 * stores the slider-derived range and amount on the pane, then acts on the indexed node's type.
 * "search" configures a live nearby request with the pending labels. "db" loads saved places from
 * PlaceDao, reports the outcome as error code 10002 or 10003, and posts FavoriteRefreshRunnable.
 * Other types only update range and amount.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;

class ResultDialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    final SPSearchPane owner;

    ResultDialogOkListener(SPSearchPane searchPane)
    {
        owner = searchPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        // The tag is set by ShowResultDialogListener as an Integer. Anything not parseable makes
        // parseInt throw.
        int j = Integer.parseInt(owner.toolbarGroup.getTag().toString());
        String s = ((MenuNode)((IndexedNode)owner.subService.getChildAt(0)).getItem(j)).getNodeType();
        // The same conversions feed the slider labels in SliderChangeListener, so stored values
        // match what was shown.
        owner.searchRange = Preferences.scaleFactor(owner.arrangeSeekBar.getProgress());
        owner.searchAmount = Preferences.addTen(owner.amountSeekBar.getProgress());
        if(s.equals("search"))
        {
            owner.sensorHelper.setEnabled(true);
            owner.dataHelper.updateQueryParam(owner.pendingLabel, owner.scopeLabel);
            owner.dataHelper.setRadiusAndAmount(owner.searchRange, owner.searchAmount);
            owner.nearbyRequester.setListener(owner);
            owner.nearbyRequester.setLocationRequired(false);
        } else
        if(s.equals("db"))
        {
            owner.sensorHelper.setEnabled(true);
            PlaceDao placedao = new PlaceDao(owner);
            // s is reused to hold the JSON of up to searchAmount places near the helper's
            // location.
            s = placedao.buildNearbyJsonLimited(null, owner.dataHelper.getLocation(), owner.searchAmount);
            if(s != null && s.length() > 0)
            {
                // Parsed data gives code 10002. Empty JSON or a failed load shows the fav_nodata
                // toast and gives 10003.
                if(owner.dataHelper.loadResponse(s))
                    owner.nearbyRequester.setErrorCode(10002);
                else
                {
                    Toast.makeText(owner, owner.getString(AppUtils.getResourceId(owner, "string", "fav_nodata")), Toast.LENGTH_SHORT).show();
                    owner.nearbyRequester.setErrorCode(10003);
                }
            } else
            {
                Toast.makeText(owner, owner.getString(AppUtils.getResourceId(owner, "string", "fav_nodata")), Toast.LENGTH_SHORT).show();
                owner.nearbyRequester.setErrorCode(10003);
            }
            // The DAO is closed on every path before the refresh is queued.
            placedao.closeAll();
            owner.resultList.post(new FavoriteRefreshRunnable(this));
        }
    }
}
