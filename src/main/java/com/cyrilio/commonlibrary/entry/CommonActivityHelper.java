/*
 * Implements the activity's callbacks: it applies the saved theme, builds the toolbar, drawer
 * toggle, side menu and home page, and tracks the visible page in SConstants.CURRENT_SCREEN so
 * that back moves from tests to index to home. initComponents must run before
 * handleMenuOptionActions, because it creates drawerToggle. inflateMenu sets searchButton, which
 * the index search setup is given and which hideSearch reads; until then hideSearch does nothing.
 */
package com.cyrilio.commonlibrary.entry;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.WebViewSearchHandler;
import com.cyrilio.commonlibrary.utils.ScreenUtils;
import com.cyrilio.commonlibrary.utils.ThemeUtils;
import com.cyrilio.commonlibrary.utils.WebViewUtils;

/**
 * Builds the one screen (toolbar, side menu, home, index and tests pages) and moves between its
 * pages.
 */
public class CommonActivityHelper implements CommonListener {
    private final AppCompatActivity activity;
    /**
     * Created in initComponents; null before that runs.
     */
    private ActionBarDrawerToggle drawerToggle;
    // the toolbar's search item, set once the options menu is made
    public MenuItem searchButton;

    public CommonActivityHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setSavedTheme() {
        ThemeUtils.setSavedTheme(activity);
    }

    @Override
    public void initComponents() {
        activity.setContentView(R.layout.activity_main);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // The action bar here is the toolbar set on the line before, so the up button appears on
        // it and the drawer toggle uses it to open the side menu.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar icon match whether the drawer starts open or closed.
        drawerToggle.syncState();

        // The menu and home pages are loaded once here, and the home screen is then made the
        // visible one.
        WebViewUtils.loadMenuPageWebView(activity, this);
        WebViewUtils.loadHomePageWebView(activity, this);
        ScreenUtils.showHomeScreen(activity);
    }

    @Override
    public void inflateMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.main_menu, menu);
        searchButton = menu.findItem(R.id.search);
    }

    @Override
    public void handleMenuOptionActions(MenuItem item) {
        // the toolbar's home button opens and closes the side menu
        drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Tests screen -> index (the test's state saved first), index -> home.
     */
    @Override
    public void onBackPressed() {
        if (SConstants.CURRENT_SCREEN.equals("TESTS_SCREEN")) {
            // The test's state is saved while its page is still loaded, before the index is shown
            // in its place.
            WebViewUtils.saveCurrentState(activity);
            ScreenUtils.showIndexScreen(activity);
            SConstants.CURRENT_SCREEN = "INDEX_SCREEN";
            setActionBarTitle(SConstants.CURRENT_INDEX_TITLE);
            // Search is set up again on the index WebView, with the toolbar's search item, because
            // the index page allows search.
            WebViewSearchHandler.initializeSearch(activity, activity.findViewById(R.id.indexWebView), searchButton, this);
        } else {
            // Any other screen, home included, leads to the home screen; this method does not
            // close the activity.
            hideSearch();
            ScreenUtils.showHomeScreen(activity);
            SConstants.CURRENT_SCREEN = "HOME_SCREEN";
            setActionBarTitle(activity.getString(R.string.app_name));
        }
    }

    public void setActionBarTitle(String title) {
        activity.getSupportActionBar().setTitle(title);
    }

    /**
     * Search is for the index, notes and PDF pages only.
     */
    public void hideSearch() {
        // Null until inflateMenu has run.
        if (searchButton != null) {
            searchButton.collapseActionView();
            searchButton.setVisible(false);
        }
    }
}
