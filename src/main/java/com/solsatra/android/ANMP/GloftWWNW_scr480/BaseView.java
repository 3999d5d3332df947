/*
 * Empty class with no fields, methods or supertype of its own.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr480;

class BaseView {
}
