package com.solsatra.android.ANMP.GloftWWNW_scr854;

@SuppressWarnings("serial")
public class PersistenceException extends GameLoadException
{
    /**
     * Both constructors behave the same, and the string argument is not stored.
     */
    public PersistenceException() {
        
    }
    
    public PersistenceException(String argument1) {
        
    }
}
