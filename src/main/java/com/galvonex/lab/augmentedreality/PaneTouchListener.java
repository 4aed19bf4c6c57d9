package com.galvonex.lab.augmentedreality;

import android.view.MotionEvent;
import android.view.View;

/**
 * User interface action handler that responds to touches.<p>
 * A press that hits an item on the renderer sets its highlight flag; releasing clears it.
 * @see ArGlRenderer
 */
class PaneTouchListener implements View.OnTouchListener {
    final ArGlRenderer owner;

    /**
     * Creates a new listener.
     * @param renderer the renderer whose highlight state is updated
     */
    PaneTouchListener(ArGlRenderer renderer) {
        owner = renderer;
    }

    /**
     * Indicates touches.
     * @param v the view to which the touches apply
     * @param event the event containing coordinates
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed (the method always returns true), so this view keeps receiving
        // the move and release that follow a press.
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            break;
        case MotionEvent.ACTION_DOWN:
            rawX = event.getRawX();
            rawY = event.getRawY();
            if (owner.touchEnabled) {
                // A press replaces the flag with the hit result, so a press that misses clears an
                // earlier highlight; with touch disabled the flag is left as is.
                owner.highlightSelected = ArGlRenderer.selectMarkerAt(owner, rawX, rawY);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Release clears the highlight even when touch is disabled.
            owner.highlightSelected = false;
            break;
        }
        return true;
    }
}
