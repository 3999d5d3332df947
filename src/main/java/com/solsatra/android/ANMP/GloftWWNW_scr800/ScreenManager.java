/*
 * Abstract game view that draws each frame into a shared off-screen bitmap and then copies it to
 * the Android canvas. The constructor sizes that bitmap from the default display and shapes it by
 * GameConfig.orientationMode. onDraw calls the subclass's render, fills the viewport borders with
 * color 0, draws the optional touch overlay and applies an optional scale before the blit. Key and
 * touch events go to handlers that are created on first use and chosen by platform API level and,
 * for touch, by a reflective pointer-count query. Focus changes drive GameSettings.gameSuspended
 * and the onPause and onResume hooks.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class ScreenManager extends BaseView
{
    public static boolean overlayEnabled;
    public static boolean useBackBuffer = true;
    
    public static int pointerCount = 1;
    
    /**
     * Static, so one buffer is shared by every instance; a new instance keeps it when the display
     * size still matches.
     */
    private static Bitmap2 backBuffer;
    public static boolean useGLLib = false;
    
    private static float scaleX =1.0f;
    private static float scaleY = 1.0f;
    
    /**
     * These are kept as reciprocals of the scale factors; setScale updates both, so with sx 2.0
     * invScaleX becomes 0.5.
     */
    static float invScaleX = 1f/scaleX ;
    static float invScaleY = 1f/scaleY ;
    
    /**
     * Set by setScale; until then onDraw blits without changing the canvas matrix.
     */
    private static boolean scaled = false;
    
    /**
     * Paint passed to drawBitmap; when it is null the buffer is drawn without bitmap filtering.
     */
    private static Paint paint= null;
    
    static int backKeyCode = -7;
    static boolean keyFallbackEnabled = true;

    
    TouchHandler touchHandler;
    
    public static void setBackKeyCode(int keyCode) {
        backKeyCode = keyCode;
    }
  
    KeyHandler keyHandler;
    /**
     * Makes the reflective GLLib lookup in setupGLLibCanvas run once; setCanvasMethod caches its
     * result.
     */
    private boolean glLibInitTried = false;
    private Method setCanvasMethod = null;
    /**
     * A value of -1 means the display size could not be read; getWidth and getHeight then defer to
     * the superclass.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    private void drawTouch(Graphics g) {       
        if (touchHandler!=null)touchHandler.draw(g);
    }
    
    
    boolean windowFocused = false;
    
    
    public ScreenManager() {
        initBackBuffer();
    }
 
    private void initBackBuffer()
    {
        Context context = GameConfig.getContext();
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                    
                    String s = "orientation: " + display.getOrientation();
                } else {
                    String s = "Can't detect screen size. display is null!!! Using default: " + screenWidth + "x" + screenHeight;
                }
            }
            else
            {
                String s = "Can't detect screen size. windowManager is null!!! Using default: " + screenWidth + "x" + screenHeight;
            }
        }
        else
        {
            String s = "Can't detect screen size. context is null!!! Using default: " + screenWidth + "x" + screenHeight;
        }

        // The buffer is rebuilt only when back buffering is on and either no buffer exists or its
        // size differs from the display.
        if (useBackBuffer && (backBuffer == null || screenWidth != backBuffer.getWidth() || screenHeight != backBuffer.getHeight())) {
            // Sizes stay -1 when the display could not be read; with no existing buffer, back
            // buffering is then switched off, which leaves onDraw drawing nothing.
            if(screenWidth > 0 && screenHeight > 0){
                String s = "Creating buffer "+screenWidth+", "+screenHeight;
                if (backBuffer != null) {
                    // The old bitmap is recycled before it is replaced, so its pixel memory is
                    // released at once.
                    backBuffer.bitmap.recycle();
                    backBuffer.bitmap = null;
                    backBuffer = null;
                }
                // Mode 0 puts the shorter side across and mode 1 the longer: an 800x480 display
                // gives a 480x800 buffer in mode 0 and 800x480 in mode 1, while any other mode
                // keeps the display size.
                if (GameConfig.orientationMode == 0) {
                    backBuffer = Bitmap2.create(screenWidth<screenHeight?screenWidth:screenHeight,
                                            screenWidth<screenHeight?screenHeight:screenWidth);
                } else if (GameConfig.orientationMode == 1) {
                    backBuffer = Bitmap2.create(screenWidth<screenHeight?screenHeight:screenWidth,
                                            screenWidth<screenHeight?screenWidth:screenHeight);
                } else
                backBuffer = Bitmap2.create(screenWidth, screenHeight);
                // A new buffer needs the viewport set again, with renderState cleared first.
                if (GameConfig.isViewportEnabled()) {
                    Graphics.renderState = 0;
                    GameConfig.setViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
                }   
            } else if (backBuffer == null) {
                String s = "Can not Creating buffer "+screenWidth+", "+screenHeight+" ==> Not USE_BACKBUFFER";
                useBackBuffer = false;
            }
        }
    }


    /**
     * Enabling creates a filtering Paint once and reuses it; disabling drops it, so scaled blits
     * are no longer smoothed.
     */
    public static void setFilterBitmap(boolean value) {
        
        if (value) {
            if (paint == null) {
                paint = new Paint();
                paint.setFilterBitmap(true);
            }
        }
        else paint = null;
    }

    public static void setKeyFallback(boolean value) {

        keyFallbackEnabled = value;

    }

    /**
     * Marks the view as scaled, so every later onDraw applies sx and sy around the blit.
     */
    public static void setScale(float sx,float sy) {

        scaleX = sx;
        scaleY = sy;
        invScaleX = 1f/scaleX ;
        invScaleY = 1f/scaleY ;
        scaled = true;      
    }

    protected void onPause() {     
    }
    
    protected void onResume() {
    }
    
    public boolean onTouchPoint(float x, float y){
        return false;   
    }
    
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // The handler is created on the first key event, so a subclass that overrides
        // createKeyHandler gets its own handler.
        if (keyHandler==null) keyHandler = this.createKeyHandler();
        return keyHandler.handle(event);
    }
    
    @Override
    protected void onSizeChanged(int width, int height) {

    }
    
    
    protected void onTouchDown( int x, int y) {
        //do nothing
    }
    
    public void setupGLLibCanvas(Canvas c) {
        if (useGLLib) {
            // Only the first call searches this class's package for GLLib.SetAndroidCanvas, using
            // the canvas's runtime class as the parameter type. If the class or method is missing,
            // setCanvasMethod stays null and later calls do nothing; once the method is found,
            // every frame passes the canvas to it again.
            if (!glLibInitTried) {
                glLibInitTried = true;
                String className, fullClassName;
                try {
                    className = this.getClass().getPackage().getName();
                    String s = "Class Package Name: " + className;
                    fullClassName = "" + className + ".GLLib";
                    s = "GLLib Search Name: " + fullClassName;
                    Class glLibClass = Class.forName(fullClassName);
                    setCanvasMethod = glLibClass.getDeclaredMethod(
                                                                   "SetAndroidCanvas", new Class[] { c.getClass() });
                    setCanvasMethod.invoke(null, c);
                } catch (Exception e) {
                    String s = "Exception: " + e;
                }
            } else if (setCanvasMethod != null) {
                try {
                    setCanvasMethod.invoke(null, c);
                } catch (Exception e) {
                    String s = "Calling SetAndroidCanvas had exception: " + e;
                }
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the game is paused or when no back buffer exists.
        if (!GameSettings.gamePaused && backBuffer != null) {
                
            setupGLLibCanvas(backBuffer.getGraphics().canvas);     
            render(backBuffer.getGraphics());
            
            // Four bars in color 0 mask the area outside the viewport, drawn at coordinates
            // shifted back by the offsets: with offsetX 40 and canvasWidth 800, the right bar
            // starts at x 720 and is 40 wide.
            if(GameConfig.isViewportEnabled()){
                backBuffer.getGraphics().setColor(0);
                int wx = GameConfig.offsetX;
                int wy = GameConfig.offsetY;
                backBuffer.getGraphics().fillRect(0-wx,0-wy, GameConfig.canvasWidth,wy);
                backBuffer.getGraphics().fillRect(0-wx,GameConfig.canvasHeight-(wy<<1), GameConfig.canvasWidth,wy);
                backBuffer.getGraphics().fillRect(0-wx,0-wy, wx,GameConfig.canvasHeight);
                backBuffer.getGraphics().fillRect(GameConfig.canvasWidth-(wx<<1),0-wy, wx,GameConfig.canvasHeight);
            }
            
            if (scaled) {
                // save and restore bracket the blit, so the scale does not carry over to later
                // drawing on this canvas.
                canvas.save();
                canvas.scale(scaleX, scaleY);
            }
            
            // The overlay is drawn into the buffer after render, so it lies above the game image.
            if (overlayEnabled){            
                drawTouch(backBuffer.getGraphics());
            } 
            
            canvas.drawBitmap(backBuffer.bitmap, 0, 0, paint);
            
            if (scaled) {
                canvas.restore();
            }      
            // FrameHook.task runs after every drawn frame until FrameHook.finished is set.
            if (!FrameHook.finished && FrameHook.task!=null) FrameHook.task.run();
            
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler is created on the first touch, after which all motion events go to it.
        if (touchHandler==null) touchHandler = this.createTouchHandler();
        return touchHandler.onTouchEvent( event);

    }
    
    public final void refresh() {
        this.postInvalidate();
    }
    
    public final void sleepFrame() {
        try {
            // Waits about 15 ms per frame; an interruption just ends the sleep early.
            Thread.sleep(15);
        } catch (Exception e) {
        }
    }

    protected void onPointerDragged(int x, int y) {
        //do nothing
    }

    protected void onPointerUp(int x, int y) {
    }

    protected abstract void render(Graphics g);
    protected void onKeyDown(int keyCode) {}
    protected void onKeyUp(int keyCode) {}
    

    
    public TouchHandler createTouchHandler() {
        Method m=null;
        try {
            Class cls = this.getClass();
            // When GLLib is in use the pointer methods are looked up there, otherwise on this
            // view's own class.
            if (ScreenManager.useGLLib) cls = Class.forName(""+this.getClass().getPackage().getName()+".GLLib");
            Method getNumPointers=cls.getDeclaredMethod("Pointer_GetNumPointers");
            m=cls.getDeclaredMethod("Pointer_SetCurrentPointer",new Class[]{int.class});
            Integer numPointers = (Integer) getNumPointers.invoke(this);  
            pointerCount = numPointers.intValue();
        } catch(Exception e) {
            pointerCount =1;
        }
        
        TouchHandler touchHandler;
        // Multi-touch needs more than one pointer and the setter method. API levels 5 to 7 get the
        // legacy handler, 8 and above the current one, and below 5 single touch is used.
        if (pointerCount==1||m==null) {
            touchHandler = new SingleTouchHandler(this);
        } else {
            int APIVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
            if (APIVersion < 5) {
                touchHandler = new SingleTouchHandler(this);
            } else if (APIVersion < 8) {
                touchHandler = new LegacyMultiTouchHandler(this,m);
            } else {
                touchHandler = new MultiTouchHandler(this,m);
            }
        }
        
        return touchHandler;
    }
    
    public KeyHandler createKeyHandler() {
        // API levels below 5 get LegacyKeyHandler; all others get Command.
        int APIVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        if (APIVersion < 5) {
            return new LegacyKeyHandler(this);
        } else {
            return  new  Command(this);          
        }
    }
    

    
    @Override
    public int getHeight() {
        return screenHeight==-1? super.getHeight():screenHeight;
    }

    @Override
    public int getWidth() {
        return screenWidth==-1? super.getWidth():screenWidth;
    }
    

    
    @Override
    public void isRequestSizeChanged(int width, int height) {
       // Rebuilds the buffer with the same orientation rule as initBackBuffer, so width 480 and
       // height 800 in mode 1 give 800x480. A new buffer is allocated on every call, whatever the
       // current buffer's size.
       String s = "onSizeChange: " + width + ", " + height;
        if (GameConfig.orientationMode == 0) {
            backBuffer = Bitmap2.create(width<height?width:height, width<height?height:width);
        } else if (GameConfig.orientationMode == 1) {
            backBuffer = Bitmap2.create(width<height?height:width,width<height?width:height);
        } else {
            backBuffer = Bitmap2.create(width, height);
        }   
        if (GameConfig.isViewportEnabled()) {
            Graphics.renderState = 0;
            GameConfig.setViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        }       
        onSizeChanged(width, height);
   }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // A repeated report of the same focus state is ignored.
        if (this.windowFocused == hasFocus){
            String s= "onWindowFocusChanged IGNORED twice!: "+hasFocus;
            return;
        }
        String s= "onWindowFocusChanged: "+hasFocus;
        // A redraw is requested so the view repaints as soon as focus returns.
        if (hasFocus) {
            onResume();
            GameSettings.gameSuspended = false;
            this.postInvalidate();
            
        } else {
            // onPause runs only when the game was not already suspended, so losing focus never
            // pauses twice.
            if (GameSettings.gameSuspended ==false) {
               GameSettings.gameSuspended = true;
               onPause();
            }
        }
        
        this.windowFocused = hasFocus;
    }
    
    public void setPaused(boolean b){
    }
    
    
}
