/*
 * Checked exception type that adds no members of its own.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

public class AppException extends Exception {
}
