package com.solsatra.android.ANMP.GloftWWNW_scr480;
public class Bitmap2 { public android.graphics.Bitmap image; Graphics g=new Graphics(); public static Bitmap2 create(int w,int h){ Bitmap2 b=new Bitmap2(); b.image=android.graphics.Bitmap.createBitmap(w,h,android.graphics.Bitmap.Config.ARGB_8888); return b;}
 public Graphics getGraphics(){return g;} public int getWidth(){return image.getWidth();} public int getHeight(){return image.getHeight();} }
