/*
 * Sends the tracking GET only while the stored flag is unset: it builds the URL from the
 * GameContext fields, waits up to connectTimeout to connect, and stores whether the reply was 200.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequestTask implements Runnable {

    @Override
    public void run() {
        try {
            if (!GameContext.readTrackingFlag()) {
                String serverURL = GameContext.replacePlaceholders(GameContext.serverUrl);
                GameContext.log("serverURL " + serverURL);
                URL url = new URL(serverURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setConnectTimeout(GameContext.connectTimeout);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "close");
                    int res = conn.getResponseCode();

                    final String info = "----------------- Tracking : Get ---------------" + "res = " + res;
                    // A non-200 reply writes 0, so a later run sends the request again.
                    GameContext.writeTrackingFlag(res == 200);
                    GameContext.log("response: " + res);
                } finally {
                    // Runs even when getResponseCode throws, so the connection is always released.
                    conn.disconnect();
                }
            }
        } catch (UnknownHostException e) {
            GameContext.log("No internet avaliable");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
