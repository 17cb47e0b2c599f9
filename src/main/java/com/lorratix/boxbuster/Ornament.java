/*
 * Builds a random scatter of decorative bitmaps and fades them all in and out together by alpha.
 * createOrnaments places 20 to 29 ornaments that start invisible. The caller then passes
 * fadeStep's return value back into it to walk the fade curve one step at a time.
 */
package com.lorratix.boxbuster;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class Ornament {

	private int left, top;
	BitmapDrawable drawable;
	
	private Ornament( int x, int y, Bitmap bitmap )
	{
		left  = x; top = y;
		int w = bitmap.getWidth(); int h = bitmap.getHeight();
		drawable = new BitmapDrawable( bitmap );
		drawable.setBounds( left, top, left + w, top + h );
		// Ornaments start fully transparent until fadeStep raises their alpha.
		drawable.setAlpha( 0 );
	}
	
	/**
	 * Steps 1 to 6 raise alpha up to 230, step 7 holds it, and steps 8 to 12 lower it again; any
	 * other step leaves alpha unchanged. Returns step + 1 for the next call.
	 */
	public static int fadeStep( int step, ArrayList<Ornament> c )
	{
		switch ( step )
		{
		case 1:
			alpha( 20, c );
			break;
		case 2:
			alpha( 60, c );
			break;
		case 3:
			alpha( 100, c );
			break;
		case 4:
			alpha( 150, c );
			break;
		case 5:
			alpha( 190, c );
			break;
		case 6:
			alpha( 230, c );
			break;
		case 8:
			alpha( 190, c );
			break;
		case 9:
			alpha( 150, c );
			break;
		case 10:
			alpha( 100, c );
			break;
		case 11:
			alpha( 60, c );
			break;
		case 12:
			alpha( 20, c );
			break;
		}
		return ++step;
	}
	
	private static void alpha( int alpha, ArrayList<Ornament> c )
	{
		Iterator<Ornament> i = c.iterator();
		while ( i.hasNext() )
		{
			Ornament currOrn = i.next();
			currOrn.drawable.setAlpha( alpha );
		}
	}

	public static ArrayList<Ornament> createOrnaments( int width, int height, int startY, List<Bitmap> c )
	{
		ArrayList<Ornament> lo = new ArrayList<Ornament>();
		Random r = new Random( System.currentTimeMillis() );
		// nextInt(10) yields 0 to 9, so the count ranges from 20 to 29.
		int maxOrnaments = r.nextInt( 10 );
		maxOrnaments += 20;
		
		for ( int i = 0; i < maxOrnaments; i++ )
		{
			int x = r.nextInt( width - 50 );
			int y = r.nextInt( height - 50 );
			// Positions above startY are pushed down by startY, e.g. startY 100 and y 30 give 130,
			// so y can exceed height - 50.
			if ( y < startY ) y += startY;
			
			// Picks one of the first two bitmaps, so c must hold at least two.
			int imageIndex = r.nextInt( 2 );
			Ornament o = new Ornament( x, y, c.get( imageIndex ) );
			lo.add( o );
		}
		
		return lo;
	}
}
