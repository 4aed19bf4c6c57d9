/*
 * Any touch on the view cancels pending search-service work. Returning false leaves the event to
 * the view's normal handling.
 */
package com.galvonex.lab.augmentedreality;

import android.view.MotionEvent;
import android.view.View;

class TouchStopListener
    implements android.view.View.OnTouchListener
{

    final SPSearchPane pane;

    TouchStopListener(SPSearchPane searchPane)
    {
        pane = searchPane;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        pane.searchService.cancelPending();
        return false;
    }
}
