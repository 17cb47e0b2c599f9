package com.lorratix.boxbuster;

import java.util.Iterator;

final class FallingBoxesDrawer
	implements Runnable
{
	private BoxBuster.GameView gameView;

        FallingBoxesDrawer(final BoxBuster.GameView gameView)
        {
        	this.gameView = gameView;
        }
        
        @Override
        public final void run()
        {
            // Draws every entry of fallingBoxes onto the game view's canvas. Each entry is cast to
            // Block, so any other type throws ClassCastException.
            final Iterator iterator = gameView.fallingBoxes.iterator();
            while (iterator.hasNext()) {
                ((Block)iterator.next()).draw(gameView.canvas);
            }
        }
}
