/*
 * OK handler for the search dialog. It stores the slider-derived range and amount, then resolves a
 * node type. A "toolbar" subService uses the type of its item at galleryIndex, any other
 * subService its own type, and no subService gives null. Null or "search" starts a live nearby
 * request, handing it to a share handler when an OAuth id or session id exists. "db" loads saved
 * places as ResultDialogOkListener does. Any other type only updates range and amount.
 */
package com.galvonex.lab.augmentedreality;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.social.PlurkOAuthBase;

class SearchConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final SPSearchPane pane;

    SearchConfirmListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        String s;
        pane.searchRange = Preferences.scaleFactor(pane.arrangeSeekBar.getProgress());
        pane.searchAmount = Preferences.addTen(pane.amountSeekBar.getProgress());
        if(pane.subService != null)
        {
            String nodeType = pane.subService.getNodeType();
            if(nodeType.equals("toolbar"))
                s = ((MenuNode)((IndexedNode)pane.subService.getChildAt(0)).getItem(pane.galleryIndex)).getNodeType();
            else
                s = nodeType;
        } else
        {
            s = null;
        }
        if(s != null && !s.equals("search")) {
            if(s.equals("db"))
            {
                pane.sensorHelper.setEnabled(true);
                PlaceDao placedao = new PlaceDao(pane);
                String json = placedao.buildNearbyJsonLimited(null, pane.dataHelper.getLocation(), pane.searchAmount);
                if(json != null && json.length() > 0)
                {
                	// Parsed data gives code 10002. Empty JSON or a failed load shows fav_nodata
                	// and gives 10003.
                	if(pane.dataHelper.loadResponse(json))
                		pane.nearbyRequester.setErrorCode(10002);
                	else
                	{
                		Toast.makeText(pane, pane.getString(AppUtils.getResourceId(pane, "string", "fav_nodata")), Toast.LENGTH_SHORT).show();
                		pane.nearbyRequester.setErrorCode(10003);
                	}
                }
                else
                {
                    Toast.makeText(pane, pane.getString(AppUtils.getResourceId(pane, "string", "fav_nodata")), Toast.LENGTH_SHORT).show();
                    pane.nearbyRequester.setErrorCode(10003);
                }
                // The DAO is closed before the refresh runnable is queued.
                placedao.closeAll();
                pane.resultList.post(new RefreshAfterFavoriteRunnable(this));
            }
        } else
 {
            pane.sensorHelper.setEnabled(true);
            pane.dataHelper.setRadiusAndAmount(pane.searchRange, pane.searchAmount);
            pane.nearbyRequester.setListener(pane);
            String pendingKey = pane.dataHelper.getSessionId();
            // A handler is used when oauthId is positive or a session id exists. Otherwise only
            // the listener and radius are set.
            if(pane.oauthId > 0 || pendingKey != null)
            {
                PlurkOAuthBase plurkoauthbase = pane.getShareHandler(pane.oauthId);
                if(plurkoauthbase == null)
                {
                    // With no handler for oauthId, the id is derived from the session id, and the
                    // share type is updated to match.
                    int id = pane.getOAuthId(pendingKey);
                    pane.setShareTypeFromMenu(id);
                    plurkoauthbase = pane.getShareHandler(id);
                }
                // The handler is used without a null check, so getShareHandler must return one for
                // the chosen id.
                plurkoauthbase.request(pane.dataHelper, pane.nearbyRequester);
            }
            pane.nearbyRequester.setLocationRequired(false);
        }
    }
}
