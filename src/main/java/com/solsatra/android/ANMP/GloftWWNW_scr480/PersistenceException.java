/*
 * A FileDeleteException subtype. Both constructors have empty bodies, so a given message never
 * reaches the superclass.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

@SuppressWarnings("serial")
public class PersistenceException extends FileDeleteException
{
    public PersistenceException() {
        
    }
    
    public PersistenceException(String argument1) {
        
    }
}
