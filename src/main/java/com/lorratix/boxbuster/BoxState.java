/*
 * Holds a box's position and an active flag. setActive marks a pending reset, and resetState moves
 * currentX, startX and cursor back to left and collapses the box to zero width.
 */
package com.lorratix.boxbuster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public final class BoxState
{
    private ArrayList pending;
    boolean active, reset;
    int top, left, bottom, currentX, maxX, cursor;
    BitmapDrawable box;
    private int startX;
    private Bitmap flashBitmap;
    private ArrayList listeners;
    
    public BoxState(final BitmapDrawable theBox, final Bitmap theFlashBitmap, final Canvas theCanvas)
    {
        this.pending = new ArrayList();
        this.active = false;
        this.reset = false;
        this.listeners = new ArrayList();
        this.box = theBox;
        this.flashBitmap = theFlashBitmap;
        // Same horizontal span as the animation's track, but top sits at 5.75% of the canvas
        // height instead of 0.75%.
        left = (int)(theCanvas.getWidth() * 0.01458);
        top = (int)(theCanvas.getHeight() * 0.0575);
        bottom = top + box.getBitmap().getHeight();
        cursor = left;
        currentX = left;
        startX = left;
        maxX = (int)(theCanvas.getWidth() * 0.4896);
    }
    
    public final void resetState()
    {
    	currentX = left;
		startX = left;
		reset = false;
    	cursor = left;
        currentX = left;
        // The right edge equals left here, so the box draws nothing until its bounds are widened.
        box.setBounds(left, top, cursor, bottom);
    }
    
    public final void setActive(final boolean isUser)
    {
    	reset = true;
    	active = isUser;
    }
}
