/*
 * Gathers device, locale and game data into static fields in init, and fills those values into a
 * URL template in getInfoUrl. init must run before getInfoUrl, because the fields stay null until
 * then. The device id comes from a chain of fallbacks that ends in a random id kept in shared
 * preferences. A tracking flag is saved as one 4-byte int in record 1 of the "rmsGLTracking" store
 * and is read back from there. startLoading hands the work to a TrackingTask on a new thread.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class TrackingInfo 
{	
	static String line1Number;
	static String deviceId;
	static String deviceModel;	
	static String firmware;
	static String language;
	static String country;
	static String carrier;
	
	private static String gameId="";
	private static String version="";
	private static String igpVersion="2.1";	
	static String adUrlTemplate = "https://ingameads.solsatra.com/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

	static int timeoutMillis = 1500;
	public static boolean trackingEnabled = false;
	
	// Tries IMEI, then the serial number, then ANDROID_ID, then a stored random UUID
	private static synchronized String getDeviceIdentifier(TelephonyManager tm)
	{
		// Every fallback below needs the context, so without it no id is produced.
		if(ScreenContext.getContext() == null)
		{
			logDebug("Utils.getContext() == null");
			logDebug("You must call Utils.setContext() first");
			return null;
		}

		String id = null;
		logInfo("Try using IMEI");
		id = tm.getDeviceId();
		
		// The fallbacks run only when the telephony service returns no IMEI.
		if(id == null)
		{
			String sVersion = Build.VERSION.RELEASE;
			String sDbgVersion = " ===============  sVersion =================== " + sVersion;
			// The major digit and the character after the dot are compared as chars. "2.3.4" gives
			// '2' and '3' and passes. "4.0" gives '4' and '0' and fails, because '0' is not above
			// '2'.
			char tekli = sVersion.toCharArray()[0];
			char ikili = sVersion.length() > 2 ? sVersion.toCharArray()[2] : '0';
			
			if(tekli >= '2' && ikili > '2'){
			logInfo("Try using SERIAL, Android 2.3");
			try
			{
				// Build.SERIAL is looked up by reflection. Any failure is swallowed and leaves id
				// unchanged.
				Field field = Build.class.getField("SERIAL");
				id = (String) field.get(null);
			}
			catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			
			if(id != null && !"unknown".equals(id)) return id;
			}
			
			try
			{
				logInfo("Try using SERIAL");
				// The system property ro.serialno is read through a reflected call. Empty or
				// "unknown" results fall through.
				Class clazz = Class.forName("android.os.SystemProperties");
				Method getter = clazz.getMethod("get", String.class);
				id = (String) getter.invoke(clazz, "ro.serialno");

				if(id != null && id.length() > 0 && !"unknown".equals(id)) return id;
			}
			catch (Exception e){}
			
			logInfo("Try using ANDROID_ID");
			id = Settings.Secure.getString(ScreenContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if(id == null || id.length() <= 0)
			{
				logInfo("Try using UUID");
				// The random id is only a default: once it is stored under "UUID", later runs read
				// the same value. The dashes are removed, which leaves 32 hex characters.
				SharedPreferences prefs = ScreenContext.getContext().getSharedPreferences("UUID", Context.MODE_PRIVATE);
				id = prefs.getString("UUID", UUID.randomUUID().toString().replaceAll("-", ""));
				prefs.edit().putString("UUID", id).commit();
			}
		}
		
		return id;
	}
	
	public static void init(GameActivity activity, TelephonyManager tm)
	{
		firmware = Build.VERSION.RELEASE;
		String TAG3 = "----------------- mFirmware " + firmware;
		// Firmware exactly "1.5" takes the IMEI with no fallback, so deviceId can be null.
		if(firmware.trim().compareTo("1.5") == 0)
		{
			deviceId = tm.getDeviceId();
		}
		else
		{
			deviceId = getDeviceIdentifier(tm);
		}
		
		deviceModel = Build.MODEL;
		deviceModel = Build.MODEL;

		Locale l = Locale.getDefault();
		language = l.getLanguage();
		country = l.getCountry();

		
		firmware = Build.VERSION.RELEASE;
		// The game fields are copied from GameActivity's static values.
		carrier = GameActivity.CARRIER;
		gameId = GameActivity.GAME_CODE;
		version = GameActivity.VERSION;
		igpVersion = GameActivity.IGP_VERSION;
		
		line1Number = tm.getLine1Number();
		// "00" stands in for an unknown number, so the URL substitution never receives null here.
		if(line1Number == null)
			line1Number = "00";
	}

	// Fills the #...# placeholders of a URL template with the collected device data
	static String getInfoUrl(String url)
	{
		String TAG1 = "-------- " + gameId + " " + country + " " + language + " " + version + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number;

		
		String TAG = "-------- " + gameId + " " + country + " " + language + " " + version + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " "
		+ line1Number;
		
		String TAG2 = "-------- " + gameId + " " + country + " " + language + " " + version + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number;
		
		String TAG5 = "-------- " + gameId + " " + country + " " + language + " " + version + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + line1Number;
		
		// Each #NAME# placeholder gets its field. A null deviceId becomes empty, but the other
		// fields must be non-null because String.replace rejects null. All spaces are removed
		// last, so a model "Nexus One" becomes "NexusOne".
		return url
				.replace("#GAME#", gameId)
				.replace("#COUNTRY#", country)
				.replace("#LANG#", language)
				.replace("#VERSION#", version)
				.replace("#DEVICE#", deviceModel)
				.replace("#FIRMWARE#", firmware)
				.replace("#ID#", deviceId == null ? "" : deviceId)
				.replace("#IGP_VERSION#", igpVersion)
				.replace("#LINE_NUMBER#", line1Number)
				.replace("#CARRIER#", carrier)
				.replace(" ", "");
	}
	
	public static void startLoading(int mode) 
	{
		// Each call starts a separate thread with a fresh TrackingTask.
		new Thread(new TrackingTask()).start();
	}
	
	public static void startLoadingDefault()
	{
		startLoading(2);
	}
	
	/**
	 * Discards its message.
	 */
	static void logInfo(String msg)
	{

	}
	
	/**
	 * Discards its message.
	 */
	private static void logDebug(String msg)
	{	
		
	}


	public static boolean saveTrackingFlag(boolean _flag) {
        try {
            int _savedFlag = _flag? 1: 0;

            RecordStore m_rs = RecordStore.open("rmsGLTracking",true);
      
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Writes 4 big-endian bytes: 00 00 00 01 for true, 00 00 00 00 for false.
            dos.writeInt(_savedFlag);

            byte b[] = baos.toByteArray();
            // An existing store has its record 1 replaced. An empty one gets a new record, which
            // takes id 1 because the count is 0.
            if(m_rs.getRecordCount() > 0)
                m_rs.replaceRecord(1, b, 0, b.length);
            else
                m_rs.addRecord(b, 0, b.length);

            m_rs.close();
            baos.close();
            dos.close();
            // True only means nothing threw: addRecord and replaceRecord report failure without an
            // exception.
            return true;
        } catch (Exception e) {
            String TAG = "Er: " + e;
        }
        return false;
    }
    
	public static boolean loadTrackingFlag() {
        boolean _flag = false;
        try {
            RecordStore m_rs = RecordStore.open("rmsGLTracking",true);
            // The result stays false when the store is empty or any step throws. A null record
            // from getRecord throws inside the try.
            if(m_rs.getRecordCount() > 0) {
                int _savedFlag = 0;
                byte b[] = m_rs.getRecord(1);
                DataInputStream dis = null;
                ByteArrayInputStream is = null;
                is = new ByteArrayInputStream(b);
                
				dis = new DataInputStream(is);
				_savedFlag = dis.readInt();
                // Only a stored value of exactly 1 counts as true.
                _flag = (_savedFlag == 1? true: false);
				
                dis.close();
            }
            m_rs.close();
        } catch (Exception e) {
        	String TAG = "Er: " + e;
        } 
        return _flag;
    }
}
