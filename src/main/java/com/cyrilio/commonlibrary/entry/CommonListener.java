package com.cyrilio.commonlibrary.entry;

import android.view.Menu;
import android.view.MenuItem;

/**
 * What the activity hands to the common library: theme, screens, options menu and back.
 */
public interface CommonListener {
    void setSavedTheme();

    void initComponents();

    /**
     * Keeps the menu's search item for later showing and hiding.
     */
    void inflateMenu(Menu menu);

    void handleMenuOptionActions(MenuItem item);

    void onBackPressed();
}
