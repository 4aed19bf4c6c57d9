/*
 * Redraw loop for the finger animation: every 100 ms it posts the controller's refresh runnable
 * until the animation ends or a load is pending.
 */
package com.galvonex.lab.augmentedreality;

class FingerPollRunnable implements Runnable {

	final FingerAnimationListener owner;
	
	FingerPollRunnable(FingerAnimationListener c) {
		owner = c;
	}
	
	public void run() {
		while( owner.animating && ! owner.owner.hasPendingLoad ) {
			try {
				Thread.sleep( 100L );
			} catch (InterruptedException e) {
			}
			
			owner.owner.messageHandler.post( owner.owner.postRunnable );
		}
	}
}
