/*
 * Gathers device, locale and app details into static fields, fills them into a URL template and
 * reports them to a tracking server. init must run first, because it sets the fields that fillUrl
 * substitutes, and String.replace throws NullPointerException on a null replacement. sendTracking
 * starts a thread that runs TrackingRequest. That task checks readTrackingFlag, sends the request
 * and records the outcome with saveTrackingFlag. The flag is one int in record 1 of the
 * rmsGLTracking record store, and both flag methods use it, so once a 200 response is stored,
 * later runs skip the request.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class Tracker {
   /**
    * Filled by init; fillUrl reads these, and deviceId stays null if the context was missing when
    * init ran.
    */
   static String deviceId;
   static String language;
   static String country;
   static String deviceModel;
   static String firmware;
   static String lineNumber;
   static String carrier;
   /**
    * These defaults are overwritten by init from GameActivity's static values.
    */
   private static String gameName = "";
   private static String gameVersion = "";
   private static String igpVersion = "2.1";
   /**
    * Milliseconds passed to HttpURLConnection.setConnectTimeout, so a connection attempt gives up
    * after 1.5 seconds.
    */
   static int connectTimeout = 1500;
   public static boolean trackingSent = false;
   /**
    * Each #NAME# token is replaced by fillUrl with the matching field before the request is built.
    */
   static String serverUrlTemplate = "https://tracking.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

   /**
    * Accepts a message and does nothing with it, so log calls in this class and in TrackingRequest
    * produce no output.
    */
   static void log(String msg) {
   }

    private static void logDebug(String str)
    {
    }

   /**
    * Tries the sources in order and returns the first usable value: IMEI from the
    * TelephonyManager, Build.SERIAL on API 9 or later, the ro.serialno system property, the secure
    * android_id setting, and last a random UUID stored in preferences. It returns null without
    * querying anything when AppContext has no context. Because the method is static synchronized,
    * concurrent callers share one class-wide lock.
    */
   private static synchronized String getDeviceIdentifier(TelephonyManager tm) {
      if(AppContext.getContext() == null) {
         logDebug("Utils.getContext() == null");
         logDebug("You must call Utils.setContext() first");
         return null;
      } else {
         log("Try using IMEI");
         String deviceId = tm.getDeviceId();
         if(deviceId == null) {
            String sVersion = android.os.Build.VERSION.RELEASE;

            String versionMessage = " ===============  sVersion =================== " + sVersion;

            char[] sVersionArray = sVersion.toCharArray();
            // Build.SERIAL is read by reflection; any lookup failure leaves serial null, and the
            // chain moves on to the next source.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
               log("Try using SERIAL, Android 2.3");

               String serial;
               try {
                  serial = (String)Build.class.getField("SERIAL").get((Object)null);
               } catch (SecurityException e) {
                  serial = null;
               } catch (NoSuchFieldException e) {
                  serial = null;
               } catch (IllegalArgumentException e) {
                  serial = null;
               } catch (IllegalAccessException e) {
                  serial = null;
               }

               // The literal "unknown" counts as no serial, so the chain continues.
               if(serial != null && !"unknown".equals(serial)) {
                  return serial;
               }
            }

            try {
               log("Try using SERIAL");
               // SystemProperties is reached only through reflection; any exception falls through
               // to the android_id lookup.
               Class propertiesClass = Class.forName("android.os.SystemProperties");
               Method getMethod = propertiesClass.getMethod("get", new Class[]{String.class});
               deviceId = (String)getMethod.invoke(propertiesClass, new Object[]{"ro.serialno"});
               // Unlike the Build.SERIAL check, this one also rejects an empty string.
               if(deviceId != null && deviceId.length() > 0 && !"unknown".equals(deviceId)) {
                  return deviceId;
               }
            } catch (Exception e) {
               ;
            }

            log("Try using ANDROID_ID");
            deviceId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), "android_id");
            if(deviceId == null || deviceId.length() <= 0) {
               log("Try using UUID");
               SharedPreferences info = AppContext.getContext().getSharedPreferences("UUID", Context.MODE_PRIVATE);
               // A stored value is returned if present; otherwise a fresh 32-character hex string
               // (a 36-character UUID minus its 4 hyphens) is used. The commit writes it back, so
               // later calls return the same identifier.
               deviceId = info.getString("UUID", UUID.randomUUID().toString().replaceAll("-", ""));
               info.edit().putString("UUID", deviceId).commit();
            }
         }

         return deviceId;
      }
   }

   /**
    * Firmware "1.5" takes the IMEI directly and skips the fallback chain. A null line number from
    * telephony becomes "00", so fillUrl never receives null for it.
    */
   public static void init(GameActivity activity, TelephonyManager tm) {
      firmware = android.os.Build.VERSION.RELEASE;

      String firmwareMessage = "----------------- mFirmware " + firmware;

      // compareTo returns 0 only for equal strings; because of the trim, a release such as " 1.5 "
      // also matches.
      if(firmware.trim().compareTo("1.5") == 0) {
         deviceId = tm.getDeviceId();
      } else {
         deviceId = getDeviceIdentifier(tm);
      }

      deviceModel = android.os.Build.MODEL;
      deviceModel = android.os.Build.MODEL;
      Locale locale = Locale.getDefault();
      language = locale.getLanguage();
      country = locale.getCountry();
      firmware = android.os.Build.VERSION.RELEASE;
      // The carrier field is filled from GameActivity.appName and igpVersion from appVersion,
      // replacing the "2.1" default.
      carrier = GameActivity.appName;
      gameName = GameActivity.appId;
      gameVersion = GameActivity.VERSION;
      igpVersion = GameActivity.appVersion;
      lineNumber = tm.getLine1Number();
      if(lineNumber == null) {
         lineNumber = "00";
      }

   }

   /**
    * Runs a TrackingRequest on a new thread, so the network call never blocks the caller.
    */
   public static void startTrackingThread(int mode) {
      Thread thread = new Thread(new TrackingRequest());
      thread.start();
   }

   public static void sendTracking() {
      startTrackingThread(2);
   }

   /**
    * Opens the store, creating it if needed, and reports true only when record 1 begins with the
    * int 1. An empty store, or any exception while opening or reading, yields false, which lets
    * TrackingRequest try again.
    */
   public static boolean readTrackingFlag() {
      boolean sent = false;
      try {
         RecordStore record = RecordStore.open("rmsGLTracking", true);

         if (record.getNumRecords() > 0)
         {
            byte[] data = record.readRecord(1);
            DataInputStream dstream = new DataInputStream(new ByteArrayInputStream(data));
            if (dstream.readInt() == 1)
               sent = true;
            else
               sent = false;
            dstream.close();
         }
         else
         {
            sent = false;
         }

         record.close();
      } catch (Exception e) {
         String ex = "Er: " + e;
      }

      return sent;
   }

   /**
    * Encodes the flag as a 4-byte big-endian int (1 or 0) with DataOutputStream. It overwrites
    * record 1 when any record exists and adds a record otherwise. It returns true on success and
    * false on any exception.
    */
   public static boolean saveTrackingFlag(boolean sent) {
      try {
         int tmp = sent ? 1 : 0;

         RecordStore record = RecordStore.open("rmsGLTracking", true);

         ByteArrayOutputStream senc = new ByteArrayOutputStream();
         DataOutputStream dstream = new DataOutputStream(senc);
         dstream.writeInt(Integer.valueOf(tmp));
         byte[] data = senc.toByteArray();

         if (record.getNumRecords() > 0)
            record.setRecord(1, data, 0, data.length);
         else
            record.addRecord(data, 0, data.length);

         record.close();
         senc.close();
         dstream.close();

         return true;
      } catch (Exception e) {
         String ex = "Er: " + e;

         return false;
      }
   }

   /**
    * Replaces each placeholder with its field and then strips every space from the result; for
    * example, a model "Nexus One" becomes "NexusOne". Values are inserted unchanged apart from
    * that removal.
    */
   static String fillUrl(String template) {
      String summary1 = "-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + lineNumber;
      String summary2 = "-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + lineNumber;
      String summary3 = "-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + lineNumber;
      String summary4 = "-------- " + gameName + " " + country + " " + language + " " + gameVersion + " " + deviceModel + " " + firmware + " " + deviceId + " " + igpVersion + " " + lineNumber;

      return template.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmware).replace("#ID#", deviceId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", lineNumber).replace("#CARRIER#", carrier).replace(" ", "");
   }
}
