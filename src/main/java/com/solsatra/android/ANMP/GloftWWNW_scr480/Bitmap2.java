package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Bitmap;

public class Bitmap2 {
 
	public Bitmap image; 
	public final int width;
	public final int height;

    /**
     * The size is read once here, so width and height keep the old values if image is later
     * replaced.
     */
    public Bitmap2 (Bitmap image) {
    	
    	this.image = image;
    	this.width = image.getWidth();
    	this.height = image.getHeight();
    	
    }
    
    public int getWidth() {
    	return width;
    }
    
    public int getHeight() {
    	return height;
    }

	public static Bitmap2 create (int width, int height) {
	    // ARGB_8888 takes 4 bytes per pixel, so a 480x854 buffer needs 1,639,680 bytes.
	    Bitmap buffer = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	    return new Bitmap2(buffer);
	}

}
