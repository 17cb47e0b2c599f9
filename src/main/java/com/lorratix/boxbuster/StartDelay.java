/*
 * Waits on its own thread for the given milliseconds, then sets the view's volatile delayElapsed
 * flag, which the next onDraw reads to begin a run. An interrupt only logs and ends the wait
 * early.
 */
package com.lorratix.boxbuster;

import android.util.Log;

final class StartDelay
	implements Runnable
 {
	 private BoxBuster.GameView gameView;
	 private final long delay;
	 
         StartDelay(final BoxBuster.GameView gameView, final long delay)
         {
        	 this.gameView = gameView;
             this.delay = delay;
         }
         
         @Override
         public final void run()
         {
             try {
                 Thread.sleep(delay);
             }
             catch (final InterruptedException e) {
                 Log.d("BoxBuster", "Exception: " + e.toString());
             }
             gameView.delayElapsed = true;
         }
 }
