/*
 * Sends one GET to the tracking URL unless a success flag is already saved, then passes whether
 * the reply was HTTP 200 to saveTrackingFlag, so a failed attempt is made again on a later run.
 * Failures are logged or printed and never propagate out of run.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr854;

import java.net.HttpURLConnection;
import java.net.URL;

final class TrackingTask implements Runnable {
	@Override
	public void run() {	
		try {
			if(!TrackingInfo.loadTrackingFlag()){
				
				String serverUrl = TrackingInfo.getInfoUrl(TrackingInfo.adUrlTemplate);
				TrackingInfo.logInfo("serverURL " + serverUrl);
				URL url = new URL(serverUrl);
				
				
				HttpURLConnection  connection = (HttpURLConnection ) url.openConnection();
				try {
				connection.setConnectTimeout(TrackingInfo.timeoutMillis);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Connection", "close");
				
				// try send request
				
				int res = connection.getResponseCode();
				String responseMessage = "----------------- Tracking : Get ---------------res = " + res;
				TrackingInfo.saveTrackingFlag(res == 200);
				TrackingInfo.logInfo("response: " + res);
				} finally {
					// disconnect runs in finally, so the connection is released even when reading
					// the response throws.
					connection.disconnect();
				}
				
			}
		} catch (java.net.UnknownHostException ukhe) {			
			TrackingInfo.logInfo("No internet avaliable");
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}
	
}
