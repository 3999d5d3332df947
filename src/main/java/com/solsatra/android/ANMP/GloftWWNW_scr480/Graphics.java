package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Graphics
{

    public Graphics()
    {
        offsetX = 0;
        offsetY = 0;
        initialize();
    }

    private void initialize()
    {
        paint = new Paint();
        paint.setDither(false);
        paint.setStrokeWidth(1.0F);
        paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        // FontManager is a process-wide singleton, so every renderer shares one font object.
        font = FontManager.getInstance();
        chars = new char[1];
        bounds = new RectF();
        path = new Path();
    }

    private Paint paint;
    private FontManager font;
    private char chars[];
    private int offsetX;
    private int offsetY;
    /**
     * These are static, so they apply to every renderer at once.
     */
    public static boolean dither = true;
    public static int drawIndex = 0;
    private static int lastIndex = -1;
    private Path path;
    private RectF bounds;

}
