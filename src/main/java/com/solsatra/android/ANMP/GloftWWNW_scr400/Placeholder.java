/*
 * Empty package-private class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

class Placeholder {
}
