/*
 * Moves and animates one game block drawn onto a Canvas. While settled, the block's vertical
 * position is a time-based fraction, progress, of its travel from startTop toward maxTravel. The
 * static helpers dropMatches and rebaseTimes restart that timing while keeping the fraction. Once
 * unsettled, advance or updateAndDraw step through the left, right, burst or fall frame lists at
 * fixed millisecond intervals and report completion through their return codes. draw paints the
 * current bitmap plus an optional shadow.
 */
package com.lorratix.boxbuster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public final class Block {

	public Block( final int left, final int top, final String type, final Bitmap image,
				  final BoxBuster.GameView gameView, final int kind, final long startTime, 
				  final int animLength, final int maxTravel )
	{
		this.maxTravel = maxTravel;
		
		this.gameView = gameView;
		
		settled = true;
		collided = false;
		redraw = true;
		
		maxStep = 1;
		frames = 5;
		this.left = left;
		this.top = top;
		startTop = top;
		// Distance covered over one full animation, so progress 1.0 puts top exactly at maxTravel.
		maxTop = maxTravel - startTop;
		
		this.image = image;
		drawable = new BitmapDrawable( this.image );
		height = this.image.getHeight();
		width = this.image.getWidth();
		this.type = type;
		// Only metal blocks get a kind; every other type keeps the default 0, which is the value
		// dropMatches compares against.
		if ( this.type.equals( "metal" ) ) this.kind = kind;
		
		this.startTime = startTime;
		duration = animLength;
		endTime = startTime + duration;

		lastTop = this.top;
		_3rdLastTop = this.top;
		drawable.setAlpha( 160 );
	}
	
	public static void dropMatches( Block currMetal, Block oppMetal, BoxBuster.GameView gameView )
	{
    	long currTime = System.currentTimeMillis();
    	// The explicit iterator lets matched blocks be removed from stackedBlocks during the loop
    	// without a ConcurrentModificationException.
    	for ( Iterator<Block> i = gameView.stackedBlocks.iterator(); i.hasNext(); )
    	{
    		final Block e = i.next();
    		if ( e.kind == currMetal.kind && e != currMetal && e != oppMetal )
    		{
    			e.settled = true;
    			e.redraw = true;
    			e.kind = 0;
    			// Back-dates startTime so the block resumes at the same progress fraction under
    			// travelTime; for example, progress 0.25 with travelTime 4000 gives a startTime
    			// 1000 ms before now.
    			e.startTime = currTime - (long)( e.progress * gameView.travelTime );
    			e.endTime = e.startTime + gameView.travelTime;
    			gameView.movingBlocks.add(e);
    			i.remove();
    		}
    	}
	}
	
	public static void rebaseTimes( final ArrayList<Block> c, final long duration )
    {
		final long currTime = System.currentTimeMillis();
		final Iterator<Block> i = c.iterator();
		
    	while ( i.hasNext() )
    	{
    		final Block currBlock = i.next();
    		// Keeps each block's progress fraction but stretches it over the new duration:
    		// progress 0.5 with duration 2000 puts startTime 1000 ms ago and endTime 1000 ms
    		// ahead.
    		currBlock.startTime = currTime - (long)( currBlock.progress * duration );
    		currBlock.endTime = currBlock.startTime + duration;
    		currBlock.duration = duration;
    	}
    }
	
	// return = 2 -> the block has passed maxTravel
	// return = 1 -> the block is done or its animation has finished
	// return = 0 -> otherwise
	public final int advance( final int position, final long currTime )
	{
		int result = 0;
		if ( settled )
		{
			// Tested before top is recomputed, so a result of 2 reflects the position reached on
			// the previous call.
			if ( top > maxTravel )
				result = 2;
			
			_3rdLastTop = lastTop;
			lastTop = top;
						
			final long remainingTime = endTime - currTime;
			// Equals (currTime - startTime) / duration; with startTime 1000, duration 2000 and
			// currTime 2000, remainingTime is 1000 and progress is 0.5, which places top halfway
			// along maxTop. After endTime, progress exceeds 1, which is what lets top pass
			// maxTravel.
			progress = (float) (duration - remainingTime) / duration;
			
			currTop = startTop + progress * maxTop;
			top = currTop;
		}
		else if ( done )
		{
			return 1;
		}
		else
		{
			if ( leftAnim )
			{
				// Advances at most one frame every 30 ms and returns 1 once the last frame of
				// gameView.leftFrames is showing. leftAnim takes priority over rightAnim and over
				// every later branch.
				if ( leftFrame < (gameView.leftFrames.size() - 1) )
				{
					if ( currTime > leftNextTime )
					{
						leftNextTime = currTime + 30L;
						leftFrame++;
						image = gameView.leftFrames.get( leftFrame );
					}
					return 0;
				}
				else return 1;
			}
			
			if ( rightAnim )
			{
				if ( rightFrame < (gameView.rightFrames.size() - 1) )
				{
					if ( currTime > rightNextTime )
					{
						rightNextTime = currTime + 30L;
						rightFrame++;
						image = gameView.rightFrames.get( rightFrame );
					}
					return 0;
				}
				else return 1;
			}
			
			if ( !collided )
			{
				if ( burstAnim )
				{
					if ( currTime > burstNextTime )
					{
						burstNextTime = currTime + 25L;
						// The 1 is returned only on the first 25 ms tick after the last frame has
						// been shown, so burstFrameSet must be filled before burstAnim is set.
						if ( burstFrame < burstFrameSet.size() )
						{
							image = burstFrameSet.get( burstFrame );
							burstFrame++;
						}
						else return 1;
					}
				}
				else if ( falling )
				{
					if ( currTime > fallNextTime )
					{
						fallNextTime = currTime + 65L;
						if ( fallFrame < fallFrameSet.size() )
						{
							image = fallFrameSet.get( fallFrame );
							fallFrame++;
						}
						else return 1;
					}
				}
				else
				{
					// shift the block horizontally from its base column
					left = startLeft + position;
				}
			}
		}
		return result;
	}
	
	// return = 2 -> the block has passed maxTravel
	// return = 1 -> the fall animation has finished
	// return = 0 -> otherwise
	public final int updateAndDraw( final Canvas c, final float normalizedPos, final long currTime )
	{
		int result = 0;
		if ( settled )
		{
			if ( top > maxTravel )
				result = 2;
			
			// Here settled blocks move by the caller's per-frame offset, not by the time-based
			// progress that advance uses.
			top += normalizedPos;
		}
		else
		{
			if ( falling )
			{
				if ( currTime > fallNextTime )
				{
					fallNextTime = currTime + 65L;
					if ( fallFrame < fallFrameSet.size() )
					{
						image = fallFrameSet.get( fallFrame );
						fallFrame++;
					}
					else result = 1;
				}
			}
		}
		draw( c );
		
		return result;
	}
	
	public final void draw( final Canvas c )
	{
		if ( hasShadow )
			c.drawBitmap( shadow, shadowLeft, top - (shadow.getHeight() * 3 / 4), null );
		
		c.drawBitmap( image, left, top, null );
	}
	
	public final void beginFall( final ArrayList<Bitmap> fallFrames )
	{
		falling = true;
		fallFrameSet = fallFrames;
		// Centers the first fall frame on the current image and aligns their bottoms: a 64-pixel
		// image with a 48-pixel frame moves left by 32 - 24 = 8. The list must hold at least one
		// bitmap.
		left += ( image.getWidth() / 2 ) - ( this.fallFrameSet.get( 0 ).getWidth() / 2 );
		
		top += image.getHeight() - ( this.fallFrameSet.get( 0 ).getHeight() );
		
		// Clearing settled sends later advance and updateAndDraw calls into their frame-animation
		// branches.
		settled = false;
	}
	
	public final void setSettled( final boolean val, final int stepVal )
	{
		settled = val;
		// startLeft is the base column that advance adds its position offset to once the block is
		// unsettled.
		startLeft = stepVal;
	}
	
	long startTime, endTime;
	
	String type;
	public int left;

	public float top;
	
	Bitmap image;
	Bitmap shadow;
	int shadowLeft;
	boolean hasShadow = false;
	
	int kind = 0;
	boolean done;
	
	private BoxBuster.GameView gameView;

	private ArrayList xFrames = new ArrayList();
	
	private float lastTop;
	int height;
	boolean redraw;
	private float _3rdLastTop;
	
	private BitmapDrawable drawable;
	private int maxTravel;
	private int startTop;
	private float currTop;
	/**
	 * Fraction of the travel completed; advance writes it, and dropMatches and rebaseTimes read it
	 * to restart timing without a jump in position.
	 */
	float progress;
	private long duration;
	private float spareMod = 0.0f;
	private int startLeft;
	int width;
	private int frames;
	private int maxTop;
	
	boolean leftAnim, rightAnim, collided;
	private boolean locked = false;

	private int leftFrame = 0;
	private long leftNextTime = 0L;
	private int rightFrame = 0;
	private long rightNextTime = 0L;

	private boolean falling = false;
	private ArrayList<Bitmap> fallFrameSet = new ArrayList<Bitmap>();
	private int fallFrame = 0;
	private long fallNextTime = 0L;
	
	boolean burstAnim;
	ArrayList<Bitmap> burstFrameSet = new ArrayList<Bitmap>();
	private int burstFrame = 0;
	private long burstNextTime = 0L;
	
	private boolean settled;
	private long spareTime = 0L;
	private boolean active = true;
	private int maxStep;
}
