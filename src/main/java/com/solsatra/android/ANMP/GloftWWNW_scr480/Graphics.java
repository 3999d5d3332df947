/*
 * Draws in the MIDP style on an Android Canvas, which must be set before any call;
 * Bitmap2.getGraphics sets it and then calls setClip. One reused Paint takes its colour, style and
 * font on each call, and outlines are offset by half a pixel so strokes land on pixel centres.
 * Translation is kept both in offsetX and offsetY and on the canvas, while the clip is kept in
 * buffer coordinates; setClip rebuilds the canvas state so the two stay in step.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.graphics.Canvas;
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
        font = FontManager.getInstance();
        chars = new char[1];
        bounds = new RectF();
        path = new Path();
    }

    /**
     * The alpha byte is honoured (0x88000000 dims the screen); a colour without one is opaque, as in MIDP.
     */
    public void setColor(int rgb)
    {
        paint.setColor((rgb >>> 24) == 0 ? rgb | 0xFF000000 : rgb);
    }

    public void setColor(int r, int g, int b)
    {
        // Each component must be 0 to 255, or it spills into the next byte; the result has no
        // alpha byte, so setColor makes it opaque.
        setColor(r << 16 | g << 8 | b);
    }

    public int getColor()
    {
        return paint.getColor();
    }

    public void fillRect(int x, int y, int w, int h)
    {
        // Fills are not shifted by half a pixel, so they cover exactly w by h pixels, one fewer
        // each way than the outline drawRect draws.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    // Outlines are stroked through pixel centres and cover w + 1 by h + 1 pixels, as in MIDP.
    public void drawRect(int x, int y, int w, int h)
    {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F, paint);
    }

    // Both end points are drawn, so a line from a point to itself sets one pixel.
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        canvas.drawLine(x1 + 0.5F, y1 + 0.5F, x2 + 0.5F, y2 + 0.5F, paint);
    }

    // MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise.
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle)
    {
        paint.setStyle(Paint.Style.STROKE);
        bounds.set(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F);
        canvas.drawArc(bounds, -startAngle, -arcAngle, false, paint);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
    {
        paint.setStyle(Paint.Style.STROKE);
        bounds.set(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F);
        // MIDP gives the full width and height of the corner arcs and Android wants radii, hence
        // the halving.
        canvas.drawRoundRect(bounds, arcWidth / 2.0F, arcHeight / 2.0F, paint);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
    {
        paint.setStyle(Paint.Style.FILL);
        bounds.set(x, y, x + w, y + h);
        canvas.drawRoundRect(bounds, arcWidth / 2.0F, arcHeight / 2.0F, paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    // Anchors: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 64 BASELINE; 0 is TOP | LEFT.
    private static int place(int pos, int size, int anchor, int far, int centre)
    {
        // Example: an image 100 wide at x = 240 starts at 190 with HCENTER (1), at 140 with RIGHT
        // (8), and at 240 with LEFT or no horizontal bit.
        return (anchor & far) != 0 ? pos - size : (anchor & centre) != 0 ? pos - size / 2 : pos;
    }

    public void drawString(String str, int x, int y, int anchor)
    {
        paint.setStyle(Paint.Style.FILL);
        // The shared Paint must take the font's typeface and size before measureText, or the width
        // would come from whatever style was set last.
        font.applyStyle(paint);
        int width = (int) paint.measureText(str);
        // For TOP the baseline is y plus the ascent; for BOTTOM it is y minus the line height plus
        // the ascent; VCENTER subtracts half the height instead.
        int baseline = (anchor & 64) != 0 ? y : place(y, font.getHeight(), anchor, 32, 2) + font.getBaselinePosition();
        canvas.drawText(str, place(x, width, anchor, 8, 1), baseline, paint);
    }

    public void drawImage(Bitmap2 img, int x, int y, int anchor)
    {
        canvas.drawBitmap(img.image, place(x, img.getWidth(), anchor, 8, 1), place(y, img.getHeight(), anchor, 32, 2), null);
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
    {
        if (!processAlpha)
        {
            // Android draws data without alpha as RGB 565; MIDP keeps every colour bit and makes each pixel opaque.
            int[] opaque = new int[width * height];
            for (int i = 0; i < opaque.length; i++)
                opaque[i] = rgbData[offset + i / width * scanlength + i % width] | 0xFF000000;
            rgbData = opaque;
            offset = 0;
            scanlength = width;
        }
        canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, true, null);
    }

    /**
     * The clip is kept in buffer coordinates; the getters give it in translated ones.
     */
    public void setClip(int x, int y, int width, int height)
    {
        clipX = x + offsetX;
        clipY = y + offsetY;
        clipWidth = width;
        clipHeight = height;
        // Save count 1 is the canvas's base state; restoring to it drops any earlier clip and
        // translation, and the fresh save lets the next setClip come back here.
        canvas.restoreToCount(1);
        canvas.save();
        // The clip is applied before the translation is put back, so it is in buffer coordinates.
        canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
        canvas.translate(offsetX, offsetY);
    }

    public void clipRect(int x, int y, int width, int height)
    {
        // The canvas is already translated, so this clips in caller coordinates while the tracked
        // copy works in buffer coordinates. Example: a clip of 0,0,480,854 with offset 10,20, then
        // clipRect(0,0,100,100), leaves clipX 10, clipY 20 and a size of 100 by 100.
        canvas.clipRect(x, y, x + width, y + height);
        x += offsetX;
        y += offsetY;
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        // A rectangle lying outside the current clip leaves a width or height of 0, not a negative
        // one.
        clipWidth = Math.max(0, right - clipX);
        clipHeight = Math.max(0, bottom - clipY);
    }

    public int getClipX()
    {
        return clipX - offsetX;
    }

    public int getClipY()
    {
        return clipY - offsetY;
    }

    public int getClipWidth()
    {
        return clipWidth;
    }

    public int getClipHeight()
    {
        return clipHeight;
    }

    public void translate(int x, int y)
    {
        offsetX += x;
        offsetY += y;
        canvas.translate(x, y);
    }

    public int getTranslateX()
    {
        return offsetX;
    }

    public int getTranslateY()
    {
        return offsetY;
    }

    public FontManager getFont()
    {
        return font;
    }

    public Canvas canvas;
    private Paint paint;
    private FontManager font;
    private char chars[];
    private int offsetX;
    private int offsetY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    public static boolean dither = true;
    public static int drawIndex = 0;
    private static int lastIndex = -1;
    private Path path;
    private RectF bounds;

}
