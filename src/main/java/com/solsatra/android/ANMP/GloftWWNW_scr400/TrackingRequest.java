/*
 * Background task that sends the tracking request unless the stored flag says it already
 * succeeded. It builds the URL with Tracker.fillUrl, sends a GET with Tracker's connect timeout,
 * and stores whether the response was 200. The connection is disconnected in finally. An unknown
 * host ends the run quietly, and other exceptions are printed.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequest implements Runnable {
   @Override
   public void run() {
      try {
         if(!Tracker.readTrackingFlag()) {
            String serverUrl = Tracker.fillUrl(Tracker.serverUrlTemplate);
            Tracker.log("serverURL " + serverUrl);
            URL url = new URL(serverUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            try {
               connection.setConnectTimeout(Tracker.connectTimeout);
               connection.setRequestMethod("GET");
               connection.setRequestProperty("Connection", "close");
               int responseCode = connection.getResponseCode();
               String message = "----------------- Tracking : Get ---------------res = " + responseCode;
               // Any response code other than 200 stores false, so the next run sends the request
               // again.
               Tracker.saveTrackingFlag(responseCode == 200);
               Tracker.log("response: " + responseCode);
               return;
            } finally {
               connection.disconnect();
            }
         }
      } catch (UnknownHostException e) {
         Tracker.log("No internet avaliable");
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
