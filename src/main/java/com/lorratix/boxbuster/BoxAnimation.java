/*
 * Draws a box that widens left to right during a 15000 ms countdown, then shows an opened box
 * under a pulsing glow. Each drawFrame call gets the countdown end time and the current time. The
 * time left sets a target right edge, and cursor trails that target by at most 2 pixels a frame.
 * Setting reset restarts the widening on the next frame.
 */
package com.lorratix.boxbuster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public final class BoxAnimation
{
	BitmapDrawable box;
	private BitmapDrawable boxOpen;
    private ArrayList items;
    private ArrayList pendingItems;
    private boolean finished;
    private boolean animating;
    boolean reset;
    private int cursor;
    private int pendingCount;
    private int speed;
    int top, left, bottom, right;
    private int maxX;
    private long startTime;
    private boolean revealed;
    private long flashStart, flashEnd;
    private int flashAlpha;
    private BitmapDrawable glow;
    private Bitmap flashBitmap;
    
    public BoxAnimation(final BitmapDrawable box, final BitmapDrawable boxOpen, final BitmapDrawable glow, final Bitmap flashBitmap, final Canvas canvas)
    {
        this.items = new ArrayList();
        this.pendingItems = new ArrayList();
        this.finished = false;
        this.animating = false;
        this.reset = false;
        this.pendingCount = 0;
        this.speed = 1;
        this.startTime = 0L;
        this.revealed = false;
        this.flashStart = 0L;
        this.flashEnd = 0L;
        this.box = box;
        this.boxOpen = boxOpen;
        this.flashBitmap = flashBitmap;
        this.glow = glow;
        // For a 960-pixel-wide canvas, left is 13 and maxX is 470.
        left = (int)(canvas.getWidth() * 0.01458);
        top = (int)(canvas.getHeight() * 0.0075);
        bottom = top + this.box.getBitmap().getHeight();
        right = left;
        cursor = left;
        maxX = (int)(canvas.getWidth() * 0.4896);
        this.glow.setBounds(left, top, maxX, bottom);
    }
    
    
    public final void drawFrame(final long endTime, final long currentTime, final Canvas canvas)
    {
        // Only cursor and finished are rewound; revealed and the flash times carry over.
        if (reset && !animating) {
            reset = false;
            animating = true;
            cursor = left;
            finished = false;
            animating = false;
        }
        
        if(endTime > currentTime){
        	
        	// Scales from zero, not from left: 7500 ms left with maxX 470 gives 235, and more than
        	// 15000 ms left gives a negative edge and no growth.
        	int newRight = (int)(((15000.0f-(endTime-currentTime)) / 15000.0f)*maxX);
        	if(newRight > cursor && cursor <= maxX){
        		right = newRight;
        		
            	if(right > cursor+1){
                	box.setBounds(left, top, right, bottom);
                	cursor+=2;
            	}
            	else{
            		// A target exactly 1 past cursor draws the flash bitmap instead, and the box
            		// drawn at the end of the method paints over it.
            		canvas.drawBitmap(flashBitmap, left, top, null);
            	}
        	}
        }
        
        // Judged on cursor, not the clock; finished then stays true until a reset.
        if(!finished && cursor >= maxX-1){
        	finished = true;
        	boxOpen.setBounds(left, top, right, bottom);
        	flashStart = currentTime;
        }
        
        
        animating = false;
        if (finished) {
            boxOpen.draw(canvas);
            
            // The first frame past flashStart opens a 500 ms window without drawing, and after
            // flashEnd the next window is scheduled 300 ms later.
            if(currentTime > flashStart && !revealed){
            	flashEnd = currentTime+500;
            	revealed = true;
            }
            else if(currentTime > flashEnd && revealed){
            	flashStart = currentTime+300;
            	revealed = false;
            	flashAlpha = 0;
            }
            else if(revealed){
            	// fade in for 250 ms, then fade out from the peak alpha
            	long time = currentTime-flashStart;
            	int alpha;
            	// For example, 125 ms gives 75. The last rising value becomes the peak, so a peak
            	// of 148 at 375 ms gives 73.
            	if(time < 250){
            		alpha = (int)((time/250.0f)*150);
            		flashAlpha = alpha;
            	}
            	else{
            		alpha = flashAlpha-(int)(((time-250.0f)/250.0f)*150);
            		if(alpha < 0)
            			alpha = 0;
            	}
            	
            	this.glow.setAlpha(alpha);
            	this.glow.draw(canvas);
            }
            
        }
        else {
            this.box.draw(canvas);
        }
    }
}
