/*
 * Deletes every file ending in ".tmp" from the app's private files directory, which it lists
 * through Context.fileList. Any exception during the scan is printed and swallowed, so init never
 * throws to its caller.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

import android.content.Context;

public class ActivityInitializer
{

    private static final byte tempBuffer[] = new byte[4096];
    public static boolean cleaned = false;

    public static void init(Context context)
    {
        try
        {
            String[] files = context.fileList();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    String message = "file found: " + files[i];
                    String fileName = files[i];
                    // If deleteFile returns false, the file stays in place and the loop goes on to
                    // the next name.
                    if (fileName != null && fileName.endsWith(".tmp") && context.deleteFile(fileName))
                    {
                        String deletedMessage = "Cleaning temp file " + fileName;
                    }
                }
            }
        }
        catch (Exception e)
        {
            String message = "Error while cleaning temp files: " + e;
            e.printStackTrace();
        }
    }
}
