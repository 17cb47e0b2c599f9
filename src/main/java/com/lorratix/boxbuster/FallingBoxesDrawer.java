/*
 * Draws the game view's missed boxes onto its current canvas without advancing them. GameView runs
 * it inline on every frame before a run, after onDraw has set canvas.
 */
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
            // Draws every entry of fallingBoxes onto the game view's canvas.
            final Iterator<Block> iterator = gameView.fallingBoxes.iterator();
            while (iterator.hasNext()) {
                iterator.next().draw(gameView.canvas);
            }
        }
}
