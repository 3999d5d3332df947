/*
 * A FileDeleteException subtype. Neither constructor passes anything on, so the string argument is
 * not stored.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

@SuppressWarnings("serial")
public class SerializationException extends FileDeleteException 
{
    public SerializationException() {
        
    }
    
    public SerializationException(String argument) {
        
    }

}
