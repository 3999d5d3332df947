package com.solsatra.android.ANMP.GloftWWNW_scr480;

public interface MenuListener {
    /**
     * Implementations receive a MenuEntry together with the BaseScreen the caller passes.
     */
    public abstract void onMenuItemSelected(MenuEntry menuEntry, BaseScreen screen);
}
