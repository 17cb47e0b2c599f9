/*
 * Slides a bitmap sideways from a tilt reading: move turns the tilt into a push on velocity, then
 * shifts offset by velocity while the bitmap stays within the screen.
 */
package com.lorratix.boxbuster;

import android.graphics.Bitmap;

public final class BoxMotion
{
	Bitmap bitmap;
	float offset;
	int padding;
	int width;
	
	private float velocity;
	private float lastTilt;

    public BoxMotion(final Bitmap bitmap)
    {
        this.velocity = 0.0f;
        this.lastTilt = 0.0f;
        this.offset = 0.0f;
        this.padding = 20;
        this.bitmap = bitmap;
        this.width = this.bitmap.getWidth();
    }
    
    public final void move(final float tilt, final int screenWidth)
    {
    	// Squared, then given back its sign: tilt 3 gives 0.9 and tilt -2 gives -0.4, while zero
    	// tilt changes nothing.
    	float tiltStrength = tilt*tilt * 0.1f;
        if (tilt < 0.0f) {
            tiltStrength = -1.0f * tiltStrength;
        }
        
        // Positive tilt pushes left and negative tilt pushes right. Pushes weaker than 0.7 first
        // damp velocity by 5%, and pushing stops once speed reaches 7.
        if (tiltStrength > 0.0f) {
            if (tiltStrength < 0.7f) {
                this.velocity *= 0.95f;
            }
            if (velocity > -7.0f) {
                this.velocity -= tiltStrength;
            }
        }
        else if (tiltStrength < 0.0f) {
            if (tiltStrength > -0.7f) {
                this.velocity *= 0.95f;
            }
            if (this.velocity < 7.0f) {
                this.velocity -= tiltStrength;
            }
        }
        // Hitting an edge zeroes velocity rather than clamping offset, so the last step can
        // overshoot 0 or the screen width.
        if (velocity < 0.0f) {
            if (offset > 0.0f) {
                offset += velocity;
            }
            else {
                velocity = 0.0f;
            }
        }
        else if (velocity > 0.0f) {
            if (offset + bitmap.getWidth() < screenWidth) {
                offset += velocity;
            }
            else {
                velocity = 0.0f;
            }
        }
    }
}
