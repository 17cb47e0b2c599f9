package com.lorratix.boxbuster;

import android.util.Log;

final class BoxBuster$GameView$3
	implements Runnable
 {
	 private BoxBuster.GameView gameView;
	 private final long delay;
	 
         BoxBuster$GameView$3(final BoxBuster.GameView gameView, final long delay)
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
