/*
 * Runnable that sends one GET to the resolved tracking server address unless Tracker reports being
 * offline. It records through Tracker.setSent whether the reply was HTTP 200.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequest implements Runnable
{
    @Override
    public void run() {
        
        try {
            // if offline then return;
            if (Tracker.isOffline()) {
                return;
            }
            
            String serverURL =  Tracker.resolveUrl(Tracker.SERVER_URL);
            Tracker.log("serverURL " + serverURL);
            
            URL url = new URL(serverURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
            connection.setConnectTimeout(Tracker.CONNECT_TIMEOUT);
            connection.setRequestMethod("GET");
            // Asks the server to close the connection after this one response.
            connection.setRequestProperty("Connection", "close");

            // Reading the response code is what actually performs the request.
            int res = connection.getResponseCode();
            String s = "----------------- Tracking : Get ---------------res = "+res;
            
            Tracker.setSent( res == HttpURLConnection.HTTP_OK );
            Tracker.log("response: "+res);
            } finally {
                // Disconnect runs whether or not the request threw.
                connection.disconnect();
            }

        } catch (UnknownHostException ex) {
            // An unresolvable host is logged as no connectivity; any other failure just prints its
            // stack trace.
            Tracker.log( "No internet avaliable");
        } catch (Exception e) {
            e.printStackTrace();

        }   

    }

}
