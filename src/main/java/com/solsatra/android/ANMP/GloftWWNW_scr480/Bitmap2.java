package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Bitmap2 {
 
	public Bitmap image; 
	public final int width;
	public final int height;
	private Graphics graphics;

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

	public static Bitmap2 createRGBImage (int[] rgb, int width, int height, boolean processAlpha) {
	    Bitmap2 img = create(width, height);
	    img.getGraphics().drawRGB(rgb, 0, width, 0, 0, width, height, processAlpha);
	    return img;
	}

	/**
	 * Always the same Graphics: the Canvas draws through it many times a frame.
	 */
	public Graphics getGraphics () {
	    if (graphics == null) {
	        graphics = new Graphics();
	        graphics.canvas = new Canvas(image);
	        graphics.setClip(0, 0, width, height);
	    }
	    return graphics;
	}

	public void getRGB (int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
	    image.getPixels(rgb, offset, scanlength, x, y, width, height);
	}

}
