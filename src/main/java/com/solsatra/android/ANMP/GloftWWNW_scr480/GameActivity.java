/*
 * Abstract base activity that drives the subclass's initGame and loadGame from lifecycle
 * callbacks. onCreate sets up a full-screen window, checks for the icon, saves a LANGUAGE extra
 * and takes a full wake lock. onStart registers the context and system properties. onResume
 * reacquires the lock, calls initGame and gives the current screen focus. onPause and onStop
 * release the lock and call pauseGame, which the static wasInterrupted flag limits to once per
 * interruption. Key, trackball and menu events go to currentScreen or to ScreenManager's current
 * screen.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.Iterator;

public abstract class GameActivity extends Activity {
	/**
	 * Set by pauseGame and cleared in onStart, onRestart and onResume, so onPause followed by
	 * onStop runs pauseGame once.
	 */
	public static boolean wasInterrupted = false;
	public static boolean finishing = false;
	public static boolean tracingEnabled = false;
	/**
	 * Passed to setResult in exitApp and onDestroy.
	 */
	public static int resultCode = 2;
	public static String callingPackage = null;
	public static boolean paused = false;
	public static boolean muteOnFocusLoss = false;
	public static boolean supportsMixing = false;
	public static boolean usesTelephony = false;
	public static TelephonyManager telephonyManager = null;
	/**
	 * Passed to AppContext.setViewSize in onStart.
	 */
	public static int displayWidth = 5000;
	public static int displayHeight = 5000;
	public static boolean landscape = false;
	public static String appName = "";
	public static String appId = "";
	public static String VERSION = "";
	AudioManager audioManager;
	public static String appVersion = "2.2";
	public Configuration configuration;
	protected PowerManager.WakeLock wakeLock;
	
	
	/**
	 * On the first call after a resume, it notifies a GameView2 current screen through
	 * ScreenView.onInterrupted, calls loadGame and sets wasInterrupted; later calls return at
	 * once.
	 */
	private void pauseGame() {
		if(!wasInterrupted)
		{
			ScreenManager gameManager = ScreenManager.getInstance(this);
			if(gameManager != null) {
				BaseScreen gameView = gameManager.getCurrent();
				if(gameView != null && (gameView instanceof GameView2)) {
					ScreenView.onInterrupted((GameView2)gameView);
				}
			}
			loadGame();
			wasInterrupted = true;
		}
	}
	
	protected abstract void initGame() throws AppException;
	protected abstract void loadGame();
	
	/**
	 * MODEL is a static field of Build, so this returns the device model string.
	 */
	public static String getDeviceModel()
	{
		Build cc = new Build();
		return cc.MODEL;
	}
	
	/**
	 * Sets finishing and the result, then blocks the calling thread for one second before
	 * finish(); an interrupted sleep still finishes.
	 */
	public final void exitApp() {
		finishing = true;
		setResult(resultCode);
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception ex) { }
		finish();
	}
	
	/**
	 * Opens the home screen with a MAIN/HOME intent without finishing this activity.
	 */
	public final void goHome() {
		Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
		startActivity(intent);
	}
	
	/**
	 * Copies the new configuration into the one built in onCreate and passes the display size to
	 * the current screen. Any exception, including a null currentScreen, is swallowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)		
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			int dWidth = d.getWidth();
			int dHeight = d.getHeight();
			
			configuration.updateFrom(newConfig);			
			currentScreen.onScreenResized(dWidth, dHeight);
		}
		catch (Exception e) {
		
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getCallingPackage is null unless the activity was started with startActivityForResult.
		callingPackage = getCallingPackage();
		
		Window window = getWindow();
		window.setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		configuration = new Configuration();
		configuration.setToDefaults();
		configuration.orientation = -1;
		
		finishing = false;

		if (tracingEnabled) {
			Debug.startMethodTracing(getPackageName());
		}

		
        // getDrawable throws Resources.NotFoundException when no "icon" drawable exists, and a
        // null result throws RuntimeException, so onCreate stops either way.
        int iconId = getResources().getIdentifier("icon", "drawable", getPackageName());
        if (getResources().getDrawable(iconId)==null) {
        	throw new RuntimeException();
        }
        
        ActivityInitializer.init(this);
        
        String language = getIntent().getStringExtra("LANGUAGE");
		
        // AppContext is set before saveLanguage is called, and set again below whether or not an
        // extra was given.
        if (language != null)
		{	
			AppContext.setContext(this);
			
			saveLanguage(language);
		}
		
        AppContext.setContext(this);
        
        if(usesTelephony)
		{
			telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			GameContext.init(this, telephonyManager);
			GameContext.track();
		}
        
        //set wakelock to screen
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while the activity is in the foreground; onPause releases it and onResume
        // reacquires it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Tag");
        wakeLock.acquire();
	}
	
	/**
	 * Overwrites slot 1 when any record exists, otherwise appends, so at most one record is added.
	 * getBytes uses the platform default charset. Errors are ignored, and flush runs whenever the
	 * store opened.
	 */
	public static void saveLanguage(String language){
		
		SaveStore rs  = null;
		try {
			rs =  SaveStore.open("rmsLanguage", true);
			byte buf[] = language.getBytes();
			if(rs.getRecordCount() >= 1) // we store only one language record
			{
				rs.overwriteSlot(1, buf, 0, buf.length);
			}
			else
			{
				rs.append(buf, 0, buf.length);
			}
		} catch (Exception e) {
		}
		if(rs != null) {
			try {
				rs.flush();
			} catch (Exception er) {
			}
		}
	}
	
	/**
	 * Adds one item per MenuEntry with ids 0, 1, 2… in list order. Each returned id is stored in
	 * the entry's extra so onOptionsItemSelected can match it. Returns true even with no screen,
	 * which shows an empty menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		BaseScreen screen = ScreenManager.getInstance(this).getCurrent();

		if(screen != null) {
			int n = 0; 
			for(Iterator iterator = screen.menuItems.iterator(); iterator.hasNext();) {
				MenuEntry menuEntry = (MenuEntry)iterator.next();
				menuEntry.extra = menu.add(0, n++, 0, menuEntry.getLabel()).getItemId();
			}
		}
		
		return true;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		setResult(resultCode);
		finishing = true;
		// Only when the activity wasn't started for a result does it end the whole process.
		if (callingPackage == null) {
			System.exit(0);	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key down, long press and key up all reach the same handleKeyEvent of the current
		// screen's view; keyCode is not used.
		return currentScreen.getView().handleKeyEvent(event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return currentScreen.getView().handleKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return currentScreen.getView().handleKeyEvent(event);
	}
	
	/**
	 * Mutes or unmutes the music stream; failures are ignored.
	 */
	public void setMute(boolean mute){
		
		try{
		audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		}catch(Exception e){
			
		}
	}

	/**
	 * The first entry whose extra equals the chosen item's id goes to the screen's listener.
	 * Returns false when there is no screen, no listener or no match.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BaseScreen screen = ScreenManager.getInstance(this).getCurrent();
		
		if(screen != null && screen.menuListener != null) {
			for(Iterator iterator = screen.menuItems.iterator(); iterator.hasNext();) {
				MenuEntry menuEntry = (MenuEntry)iterator.next();
				
				if (menuEntry.extra == item.getItemId()) {
					screen.menuListener.onMenuItemSelected(menuEntry, screen);
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The wake lock is released before pauseGame runs, and the screen is then told it lost
		// focus; currentScreen must be set by now.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		pauseGame();
		
		currentScreen.onWindowFocusChanged(false);
		
		if (tracingEnabled) {
			Debug.stopMethodTracing();
			}
		}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Lets the next pause run pauseGame again.
		wasInterrupted = false;
	}
	
	public BaseScreen currentScreen = null;
	

	
	@Override
	protected void onResume() {
		boolean loop = true;
		// Reads the display against the requested orientation (0 = portrait, 1 = landscape). It does
		// not wait for them to match: the rotation comes on this thread, and the view is resized then.
		if(loop)
		{
			DisplayMetrics outMetrics = new DisplayMetrics ();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			int screenResHigh = outMetrics.heightPixels;
			int screenResWith = outMetrics.widthPixels;
			
			String aa = ("ON START : " +screenResWith + "x"+screenResHigh);

			if(AppContext.orientationMode==0){
				if(screenResHigh<screenResWith){
					loop=true;
				}
				else{
					loop=false;
				}
				aa = ("ON START PORTRAIT : " +screenResWith + "x"+screenResHigh);
			}else if(AppContext.orientationMode==1){
				aa = ("ON START LANDSCAPE : " +screenResWith + "x"+screenResHigh);
				if(screenResHigh>screenResWith){					
					loop=true;
				}
				else{
					loop=false;
				}
			}
			else{
				aa = ("ON START UNDEFIED: " +screenResWith + "x"+screenResHigh);
				loop=false;
			}
		}
		super.onResume();
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		try {
			
			// Runs on every resume after the wake lock is back; an AppException is printed and the
			// resume continues.
			initGame();
		} catch (AppException e) {
			e.printStackTrace();
		}
		String s = "on wasInterrupted: " + wasInterrupted; 
		
		if(currentScreen != null) {
			currentScreen.onWindowFocusChanged(true);
		}
		// Cleared last, so the next pause after this resume runs pauseGame.
		wasInterrupted = false;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		wasInterrupted = false;
		AppContext.setContext(this);
		AppContext.setViewSize(displayWidth, displayHeight);
		
		System.setProperty("microedition.sensor.version", "1.0");
		// Upper-cases the default locale, so en_US becomes EN_US; the device model is upper-cased
		// the same way.
		System.setProperty("microedition.locale", java.util.Locale.getDefault().toString().toUpperCase());
		System.setProperty("microedition.device", getDeviceModel().toUpperCase());
		
		if (supportsMixing) {
			System.setProperty("supports.mixing", "true");
		} else {
			System.setProperty("supports.mixing", "false");
		}
		System.setProperty("microedition.media.version", "1.1");
	}

	@Override
	protected void onStop() {
		super.onStop();
		pauseGame();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Only GameView2 screens receive trackball input; other screens return false.
		if(currentScreen instanceof GameView2) {
			return ((GameView2)currentScreen).onTrackball(event.getX(), event.getY());
		}
		
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// super is not called. When muteOnFocusLoss is set, music is muted when focus is lost and
		// unmuted when it returns.
		if (muteOnFocusLoss) {
			setMute(!hasWindowFocus);
		}
	}

	/**
	 * A null or blank key gives null. After '-' becomes '_' (app-name turns into app_name),
	 * microedition.locale and microedition.device are matched case-insensitively and answered from
	 * Locale and Build.MODEL. Other keys are looked up as string resources, giving null when none
	 * matches.
	 */
	public final String getAppProperty(String key) {
		String status = null;
		
		if (key != null && key.trim().length() != 0)
		{
			//The resource string uses _ in place of the - and
			// we will try and get the resource string that way 
			int resId = 0;
			key = key.replace("-", "_");
			
			if(key.toLowerCase().compareTo("microedition.locale")==0)
			{
				status = java.util.Locale.getDefault().toString();			
			}
			else
			{
				String s = "============== getAppProperty =========  "+key;
				if(key.toLowerCase().compareTo("microedition.device")==0)
				{
					s = "============== getPhoneName =========  "+getDeviceModel();
					status = getDeviceModel();
				}
				else
				{			
					
					if (AppContext.getContext() != null)
					{
						// Lookup happens only when AppContext has a context; getIdentifier returns
						// 0 when no resource matches.
						resId = getResources().getIdentifier(key, "string", AppContext.getContext().getPackageName());
					}				
					if(resId != 0)
					{
						status = getResources().getString(resId);
					}
					
				}
				
			}
			
		}
		return status;
	}
	
	/**
	 * A failed launch becomes BrowserLaunchException; the returned value is false in every case.
	 */
	public final boolean openUrl(String url) throws BrowserLaunchException {
		boolean status = false;
		
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		try {
			startActivity(intent);
		} catch (Exception e) {
			throw new BrowserLaunchException();
		}
		
		return status;
	}
	
	
}
