/*
 * Polls about every 100 ms while the snap-back animation runs, posting the display controller's
 * refresh runnable until the animation ends or a load is pending.
 */
package com.galvonex.lab.augmentedreality;

class AnimationPollRunnable implements Runnable {

	final SnapAnimationListener owner;
	
	AnimationPollRunnable(SnapAnimationListener c) {
		owner = c;
	}
	
	public void run() {
		// The four-step owner chain goes from the snap listener through the snap runnable and drag
		// listener to the display controller.
		while( owner.animating && ! owner.owner.owner.owner.hasPendingLoad ) {
			try {
				Thread.sleep( 100L );
			} catch (InterruptedException e) {
			}
			
			owner.owner.owner.owner.messageHandler.post( owner.owner.owner.owner.postRunnable );
		}
	}
}
