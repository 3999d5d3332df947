/*
 * Base game view that renders each frame into an off-screen back buffer, sized to the display and
 * oriented by AppContext.orientationMode, then copies it onto the Android canvas, optionally
 * scaled and filtered. Subclasses implement drawFrame and override the pointer, key and focus
 * hooks. Touch and key events go to handlers created lazily on first use and chosen by SDK level
 * and pointer count. Scale, back buffer, paint and flags are static, so every instance shares
 * them, as do handlers such as MultiTouchHandler, which read maxPointers and the inverse scales.
 * When useGLLib is set, the package's GLLib class is reached through reflection.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class GameView2 extends BaseScreen {
   public static boolean showDebug = false;
   public static boolean useBackBuffer = true;
   /**
    * Set by createTouchHandler; MultiTouchHandler sizes its per-pointer arrays from it on the
    * first touch.
    */
   public static int maxPointers = 1;
   public static boolean useGLLib = false;
   private static float scaleX = 1.0F;
   private static float scaleY = 1.0F;
   /**
    * Reciprocals of the scale, used to map screen touch coordinates back to game coordinates;
    * setScale and the static block keep them in step with scaleX and scaleY.
    */
   static float inverseScaleX;
   static float inverseScaleY;
   /**
    * Becomes true only through setScale, and onDraw scales the canvas only while it is set.
    */
   private static boolean scaled;
   private static Bitmap2 backBuffer;
   private static Paint bitmapPaint;
   static int orientationOverride;
   private boolean canvasSet;
   private Method canvasMethod;
   static boolean touchEnabled;
   PointerHandler touchHandler;
   KeyEventHandler keyHandler;

   /**
    * Stays -1 until initBackBuffer reads the display, and while it is -1, getWidth and getHeight
    * fall back to the superclass.
    */
   private int screenWidth;
   private int screenHeight;
   boolean hasFocus = false;

   public static void setOrientationOverride(int orientation) {
      orientationOverride = orientation;
   }

   private void drawTouchDebug(Graphics g) {
      if(this.touchHandler != null) {

         this.touchHandler.drawTouchDebug(g);
      }

   }

   /**
    * Keeps a filtering Paint only while filtering is enabled; a null paint makes onDraw draw the
    * bitmap unfiltered.
    */
   public static void setBitmapFiltering(boolean enabled) {
      if(enabled) {
         if(bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
         }
      } else {
         bitmapPaint = null;
      }

   }

   /**
    * Reads the display size when the context, window manager and display all exist; otherwise the
    * earlier size stays in place (-1 from the constructor). The buffer is rebuilt only when back
    * buffering is on and the stored size differs from the buffer's.
    */
   private void initBackBuffer()
   {
      final Context context = AppContext.getContext();

      if (context != null)
      {
         WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         if (winManager != null)
         {
            Display disp = winManager.getDefaultDisplay();
            if (disp != null)
            {
               screenWidth = disp.getWidth();
               screenHeight = disp.getHeight();

               String message = "orientation: " + disp.getOrientation();
            }
            else
            {
               String message = "Can't detect screen size. display is null!!! Using default: " + screenWidth + "x" + screenHeight;
            }
         }
         else
         {
            String message = "Can't detect screen size. windowManager is null!!! Using default: " + screenWidth + "x" + screenHeight;
         }
      }
      else
      {
         String message = "Can't detect screen size. context is null!!! Using default: " + screenWidth + "x" + screenHeight;
      }

      if ( ( useBackBuffer ) && ((backBuffer == null) || (screenWidth != backBuffer.getWidth()) || (screenHeight != backBuffer.getHeight())))
      {
         // With no usable size and no buffer yet, back buffering is switched off; nothing shown
         // here switches it back on, so later calls never create one.
         if ((screenWidth > 0) && (screenHeight > 0))
         {
            // The buffer's short side follows the display's short side; for example, an 800x480
            // display gives a 480 wide by 800 high buffer in mode 0 and 800x480 in mode 1.
            String message = "Creating buffer " + screenWidth + ", " + screenHeight;

            if (backBuffer != null)
            {
               // The old bitmap is recycled to free its pixels before the reference is dropped.
               backBuffer.image.recycle();
               backBuffer.image = null;
               backBuffer = null;
            }

            // 0: portrait, 1: landscape, otherwise use the display size as is
            if (AppContext.orientationMode == 0)
               backBuffer = Bitmap2.create(screenWidth < screenHeight ? screenWidth : screenHeight, screenWidth < screenHeight ? screenHeight : screenWidth);
            else if (AppContext.orientationMode == 1)
               backBuffer = Bitmap2.create(screenWidth < screenHeight ? screenHeight : screenWidth, screenWidth < screenHeight ? screenWidth : screenHeight);
            else
               backBuffer = Bitmap2.create(screenWidth, screenHeight);

             // With an offset view, the draw index is reset and the view size is set back to the
             // base size after each rebuild.
             if( AppContext.usesOffset() )
             {
                Graphics.drawIndex = 0;
                AppContext.setViewSize(AppContext.baseWidth, AppContext.baseHeight);
             }
         }
         else if( backBuffer == null )
         {
            String message = "Can not Creating buffer " + screenWidth + ", " + screenHeight + " ==> Not USE_BACKBUFFER";

             useBackBuffer = false;
         }
      }
   }

   public static void setTouchEnabled(boolean enabled) {
      touchEnabled = enabled;
   }

   /**
    * For example, x = 2 gives inverseScaleX 0.5, so a touch at screen x 200 maps to game x 100; a
    * zero scale would make the inverse infinite.
    */
   public static void setScale(float x, float y) {
      scaleX = x;
      scaleY = y;
      inverseScaleX = 1.0F / scaleX;
      inverseScaleY = 1.0F / scaleY;
      scaled = true;
   }

   /**
    * On the first call with GLLib enabled, it looks up GLLib's static SetAndroidCanvas, whose
    * parameter type must match the canvas's runtime class, and caches it. canvasSet stops any
    * second lookup, so if the lookup fails, canvasMethod stays null and later calls do nothing.
    * Invoking with a null receiver works only for a static method.
    */
   public void setAndroidCanvas(Canvas canvas) {
      if (useGLLib) {
         if (!this.canvasSet) {
            this.canvasSet = true;

            try {
               String packageName = this.getClass().getPackage().getName();
               String packageMessage = "Class Package Name: " + packageName;
               String className = packageName + ".GLLib";
               String searchMessage = "GLLib Search Name: " + className;
               this.canvasMethod = Class.forName(className).getDeclaredMethod("SetAndroidCanvas", new Class[]{canvas.getClass()});
               this.canvasMethod.invoke((Object)null, new Object[]{canvas});
            } catch (Exception e) {
               String message = "Exception: " + e;
            }
         } else if (this.canvasMethod != null) {
            try {
               this.canvasMethod.invoke((Object)null, new Object[]{canvas});
            } catch (Exception e) {
               String message = "Calling SetAndroidCanvas had exception: " + e;
            }
         }

      }
   }

   public boolean onTrackball(float x, float y) {
      return false;
   }

   @Override
   public boolean handleKeyEvent(KeyEvent event) {
      if(this.keyHandler == null) {
         this.keyHandler = this.createKeyHandler();
      }

      return this.keyHandler.handleKeyEvent(event);
   }

   @Override
   protected void onSizeChanged(int width, int height) {
   }

   /**
    * Unlike initBackBuffer, this always rebuilds the buffer, whatever useBackBuffer and the
    * current size are, and it leaves screenWidth and screenHeight unchanged. The subclass's
    * onSizeChanged hook runs last.
    */
   @Override
   public void onScreenResized(int width, int height)
   {
      String message = "onSizeChange: " + width + ", " + height;

      if (backBuffer != null)
      {
         backBuffer.image.recycle();
         backBuffer.image = null;
         backBuffer = null;
      }

      if (AppContext.orientationMode == 0)
         backBuffer = Bitmap2.create(width < height ? width : height, width < height ? height : width);
      else if (AppContext.orientationMode == 1)
         backBuffer = Bitmap2.create(width < height ? height : width, width < height ? width : height);
      else
         backBuffer = Bitmap2.create(width, height);

       if( AppContext.usesOffset() )
       {
          Graphics.drawIndex = 0;
          AppContext.setViewSize(AppContext.baseWidth, AppContext.baseHeight);
       }

       onSizeChanged(width, height);
   }

   protected void onKeyPressed(int key) {
   }

   protected void onKeyReleased(int key) {
   }

    protected void onPointerDown(int x, int y) {
   }

   protected void onPointerMove(int x, int y) {
   }

   @Override
   public int getHeight() {
      return screenHeight == -1 ? super.getHeight() : screenHeight;
   }

   @Override
   public int getWidth() {
      return screenWidth == -1 ? super.getWidth() : screenWidth;
   }

   protected void onPointerUp(int x, int y) {
   }

   protected void onFocusLost() {
   }

   protected abstract void drawFrame(Graphics g);

   protected void onFocusGained() {
   }

   /**
    * Looks up Pointer_GetNumPointers and Pointer_SetCurrentPointer on this view's own class, or on
    * GLLib when useGLLib is set. getDeclaredMethod finds only methods declared on that exact
    * class, not inherited ones. Any failure leaves maxPointers at 1 and gives a
    * SingleTouchHandler.
    */
   public PointerHandler createTouchHandler() {
      Class target = null;
      Method setPointerMethod = null;

      try {
         target = this.getClass();
         if(useGLLib) {
            String packageName = this.getClass().getPackage().getName();
            target = Class.forName(packageName + ".GLLib");
         }

         Method countMethod = target.getDeclaredMethod("Pointer_GetNumPointers", new Class[0]);
         setPointerMethod = target.getDeclaredMethod("Pointer_SetCurrentPointer", new Class[]{Integer.TYPE});
         maxPointers = ((Integer)countMethod.invoke(this, new Object[0])).intValue();
      } catch (Exception e) {
         maxPointers = 1;
      }

      Object handler;
      // With several pointers, the SDK level decides the handler: below 5 single touch, 5 to 7
      // LegacyPointerHandler, 8 and above MultiTouchHandler; for example, SDK 7 with two pointers
      // gets the legacy handler.
      if(maxPointers != 1 && setPointerMethod != null) {
         int sdk = Integer.parseInt(Build.VERSION.SDK);
         if(sdk < 5) {
            handler = new SingleTouchHandler(this);
         } else if(sdk < 8) {
            handler = new LegacyPointerHandler(this, setPointerMethod);
         } else {
            handler = new MultiTouchHandler(this, setPointerMethod);
         }
      } else {
         handler = new SingleTouchHandler(this);
      }

      return (PointerHandler)handler;
   }

   public KeyEventHandler createKeyHandler() {
      Object handler;
      if(Integer.parseInt(Build.VERSION.SDK) < 5) {
         handler = new KeyHandler(this);
      } else {
         handler = new ModernKeyHandler(this);
      }

      return (KeyEventHandler)handler;
   }

   /**
    * postInvalidate can be called from any thread and schedules onDraw on the UI thread.
    */
   public final void refresh() {
      this.postInvalidate();
   }

   /**
    * Pauses for about 15 ms; an interrupt is swallowed and the method simply returns.
    */
   public final void waitFrame() {
      try {
         Thread.sleep(15L);
      } catch (Exception e) {
         ;
      }

   }

   public void onPauseChanged(boolean paused) {
   }

   /**
    * The size is set to -1 before initBackBuffer, so if display detection fails, no buffer is
    * created and getWidth and getHeight defer to the superclass.
    */
   public GameView2() {
      this.screenWidth = -1;
      this.screenHeight = -1;

      initBackBuffer();
   }

   @Override
   protected void onDraw(Canvas canvas) {

      // Nothing is drawn while the activity is finishing, or without a back buffer.
      if(!GameActivity.finishing && backBuffer != null) {
         // Each frame, the buffer's canvas is handed to GLLib, the subclass draws into the buffer,
         // borders and debug marks are added, and the result is copied to the screen.
         this.setAndroidCanvas(backBuffer.getGraphics().canvas);
         this.drawFrame(backBuffer.getGraphics());

         if( AppContext.usesOffset() )
         {
            // Black borders around the offset view area
            backBuffer.getGraphics().setColor(0);

            int x = AppContext.offsetX;
            int y = AppContext.offsetY;

            // The strips are placed in the buffer's drawing coordinates. For example, offsetX 40,
            // offsetY 0 and viewWidth 800 put side strips at x -40 to 0 and 720 to 760, while the
            // top and bottom strips have zero height.
            backBuffer.getGraphics().fillRect(0 - x, 0 - y, AppContext.viewWidth, y);
            backBuffer.getGraphics().fillRect(0 - x, AppContext.viewHeight - (y << 1), AppContext.viewWidth, y);
            backBuffer.getGraphics().fillRect(0 - x, 0 - y, x, AppContext.viewHeight);

            backBuffer.getGraphics().fillRect(AppContext.viewWidth - (x << 1), 0 - y, x, AppContext.viewHeight);
         }

         // save and restore bracket the scale so it does not stay on the Android canvas after this
         // frame.
         if(scaled) {
            canvas.save();
            canvas.scale(scaleX, scaleY);
         }

         if(showDebug) {
            // The debug overlay goes into the buffer after drawFrame, so it sits on top of the
            // game image.
            this.drawTouchDebug(backBuffer.getGraphics());
         }

         canvas.drawBitmap(backBuffer.image, 0, 0, bitmapPaint);

         if(scaled) {
            canvas.restore();
         }

         // The pending task runs on every draw while ScreenManager is not ready, not just once.
         if(!ScreenManager.ready && ScreenManager.pendingTask != null) {
            ScreenManager.pendingTask.run();
         }

      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // The touch handler is created on the first event, which also fixes maxPointers.
      if(this.touchHandler == null) {
         this.touchHandler = this.createTouchHandler();
      }

      return this.touchHandler.onTouchEvent(event);
   }

   /**
    * A repeated callback with an unchanged focus state is ignored. Losing focus calls onFocusLost
    * only if the activity is not already marked interrupted, and gaining focus clears that mark
    * and requests a redraw.
    */
   @Override
   public void onWindowFocusChanged(boolean focused) {
      if( this.hasFocus == focused )
      {
         String message = "onWindowFocusChanged IGNORED twice!: " + focused;
         return;
      }

      String message = "onWindowFocusChanged: " + focused;
      if(focused) {
         this.onFocusGained();
         GameActivity.wasInterrupted = false;
         this.postInvalidate();
      } else if(!GameActivity.wasInterrupted) {
         GameActivity.wasInterrupted = true;
         this.onFocusLost();
      }

      this.hasFocus = focused;
   }

   static {
      inverseScaleX = 1.0F/scaleX;
      inverseScaleY = 1.0F/scaleY;
      scaled = false;
      backBuffer = null;
      bitmapPaint = null;
      orientationOverride = -7;
      touchEnabled = true;
   }
}
