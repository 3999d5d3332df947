package com.solsatra.android.ANMP.GloftWWNW_scr480;
public class Graphics { public static int drawIndex; public android.graphics.Canvas canvas;
 public void setColor(int c){} public void fillRect(int a,int b,int c,int d){} public void drawLine(int a,int b,int c,int d){}
 public void drawArc(int a,int b,int c,int d,int e,int f){} public void drawString(String s,int a,int b,int c){}
 public int getClipX(){return 0;} public int getClipY(){return 0;} public int getClipWidth(){return 0;} public int getClipHeight(){return 0;} public void setClip(int a,int b,int c,int d){} }
