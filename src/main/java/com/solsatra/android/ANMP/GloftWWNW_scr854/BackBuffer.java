package com.solsatra.android.ANMP.GloftWWNW_scr854;

import android.graphics.Bitmap;

public class BackBuffer {
 
	public Bitmap bitmap; 
	public final int width;
	public final int height;

    /**
     * The size is read once here, so width and height keep the old values if bitmap is later
     * replaced.
     */
    public BackBuffer (Bitmap image) {
    	
    	this.bitmap = image;
    	this.width = image.getWidth();
    	this.height = image.getHeight();
    	
    }
    
    public int getWidth() {
    	return width;
    }
    
    public int getHeight() {
    	return height;
    }

	public static BackBuffer createBuffer (int width, int height) {
	    // ARGB_8888 takes 4 bytes per pixel, so a 480x854 buffer needs 1,639,680 bytes.
	    Bitmap buffer = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	    return new BackBuffer(buffer);
	}

}
