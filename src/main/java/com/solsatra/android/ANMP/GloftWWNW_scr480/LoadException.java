/*
 * Checked exception with only the default constructor and no members.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class LoadException extends Exception {
}
