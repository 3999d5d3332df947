/*
 * Background task that sends one GET request to the server URL held by Tracker and records whether
 * the reply was HTTP 200. It does nothing while Tracker reports tracking as disabled.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr320;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequest implements Runnable
{

    @Override
    public void run()
    {
	try
	{
	    if ( Tracker.isDisabled() )
	    {
		return;
	    }

	    String serverURL = Tracker.getUrl( Tracker.serverUrlKey );
	    Tracker.log( "serverURL " + serverURL );

	    URL server = new URL( serverURL );
	    HttpURLConnection conn = (HttpURLConnection) server.openConnection();
	    try
	    {
		conn.setConnectTimeout( Tracker.connectTimeout );
		conn.setRequestMethod( "GET" );
		conn.setRequestProperty( "Connection", "close" );
		// Reading the response code performs the request, and any final status other than 200 is
		// recorded as a failure.
		int res = conn.getResponseCode();
		String data = "----------------- Tracking : Get ---------------res = " + res;
		Tracker.setSuccess( res == 200 );
		Tracker.log( "response: " + res );
	    }
	    finally
	    {
		// Disconnect runs even when the request throws, so the connection is released before the
		// outer catches log the error.
		conn.disconnect();
	    }
	}
	catch ( UnknownHostException uhe )
	{
	    // An unknown host is only logged, so setSuccess is not called for this attempt.
	    Tracker.log( "No internet avaliable" );
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}
    }
}
