package com.solsatra.android.ANMP.GloftWWNW_scr854;

@SuppressWarnings("serial")
public class SerializationException extends GameLoadException 
{
    public SerializationException() {
        
    }
    
    /**
     * The string argument is not stored, so both constructors behave alike.
     */
    public SerializationException(String argument) {
        
    }

}
