/*
 * Touch handler that drags a view by changing its parent's padding, clamping the vertical
 * position. A press records the view's start position in its tag and stamps its first child with a
 * new counter value. A release without movement counts as a click. A release after a drag
 * schedules a SnapBackRunnable that returns the group after SNAP_DELAY, unless a newer press has
 * restamped the child first.
 */
package com.galvonex.lab.augmentedreality;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class DragTouchListener implements View.OnTouchListener {

	final ArDisplayController owner;
	int downX;
	int downY;
	int deltaX;
	int deltaY;
	boolean moved;
	/**
	 * Rises on every press; SnapBackRunnable compares its saved value with the stamp to tell
	 * whether a newer press happened.
	 */
	int tagCounter;
	int bottomLimit;
	
	DragTouchListener(ArDisplayController c) {
		owner = c;
	}
	
    public boolean onTouch(View v, MotionEvent event) {    
		int action = event.getAction();
		int left = v.getLeft();
		int top = v.getTop();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:				// press
			moved = false;
			
			View child = ( ( ViewGroup ) v ).getChildAt(0);
			tagCounter++;
			child.setTag( Integer.valueOf( tagCounter ) ); 
			v.setSelected( true );
			
			
			downX = (int) event.getX();
			downY = (int) event.getY();
			
			// Lowest allowed top: the long screen side minus the view height, shifted by the inset
			// of the oversized info layer.
			bottomLimit = owner.screenMax - v.getHeight() + owner.topInset;
			Object tag = v.getTag();
			if(tag == null) {
				// The Point is reused on later presses so the tag always holds the latest start
				// position.
				v.setTag( new Point( left, top ) );
			}
			else {
				Point p = (Point) tag;
				p.x = left;
				p.y = top;
			}
			
			break;
		case MotionEvent.ACTION_UP:					// release
			if( moved == false ) {
				v.setSelected( false );
				v.performClick();
			}
			else {
				final ViewGroup group = ( ViewGroup ) v.getParent();
				final Object tag2 = v.getTag();
				final int killX = v.getLeft();
				final int killY = v.getTop();
				
				final View renderer = owner.realityView;
				renderer.postDelayed(	new SnapBackRunnable(this, group, tagCounter, tag2, killX, killY), SnapBackRunnable.SNAP_DELAY);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:				// dragging
			int nowX = (int) event.getX();
			int nowY = (int) event.getY();
			deltaX = nowX - downX;
			deltaY = nowY - downY;
			
			
			
			// Movement beyond 5 px on either axis marks a drag, so small jitter still ends as a
			// click.
			if(Math.abs( deltaX ) > 5 || Math.abs( deltaY ) > 5 ) {
				moved = true;
			}
			
			int newX = left + deltaX;
			// Example: with topInset 20 and bottomLimit 500, a top of 490 plus deltaY 30 is
			// clamped to 500; newX is not clamped.
			int newY = Math.max(	owner.topInset, 
									Math.min( top + deltaY, bottomLimit ) );
			
			ViewGroup parent = ( ViewGroup ) v.getParent();
			parent.setPadding(	newX, newY, 
								0, 0 );
			
			
			owner.invalidateReality();
			
			break;
		}
		
		// Consuming every event keeps the whole gesture, including the up event, coming to this
		// listener.
		return true;
    }
	
}
