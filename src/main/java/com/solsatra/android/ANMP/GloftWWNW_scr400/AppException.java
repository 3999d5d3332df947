package com.solsatra.android.ANMP.GloftWWNW_scr400;

/**
 * Checked exception with no fields or constructors of its own.
 */
public class AppException extends Exception {
}
