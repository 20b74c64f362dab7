/*
 * Tests what MainActivity shows right after launch: the home screen and title, the home and menu
 * pages built from the content ContentServer serves, and the progress bar. The progress bar stays
 * visible until the home page reports it has finished. Night-mode qualifiers are expected to pick
 * the dark theme and stylesheet. Starting with no active network is expected to put a no-network
 * message on both pages. Each condition is set before launch, because the pages are built during
 * setup.
 */
package com.cyrilio.unebpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeAndMenuFromContent() throws Exception {
        MainActivity activity = launch();
        assertEquals("UNEB Papers", activity.getSupportActionBar().getTitle());
        assertEquals("HOME_SCREEN", SConstants.CURRENT_SCREEN);
        assertTrue(visible(R.id.homeWebView));
        assertFalse(visible(R.id.indexWebView));
        String home = page(R.id.homeWebView);
        // The page HTML is passed as the assertion message, so a failure prints what was built.
        assertTrue(home, home.contains("Primary Leaving Examinations") && home.contains("data-path='exams/ple-maths/'"));
        assertTrue(home.contains("./themes/default.css") && home.contains("./js/homepage.js"));
        String menu = page(R.id.leftmenuweb);
        assertTrue(menu.contains("Follow Us") && menu.contains("theme-selection") && menu.contains("./js/menupage.js"));
        assertTrue(menu.contains("<div>Past papers, tests and notes") && menu.contains("fa-solid fa-stopwatch"));

        assertTrue(visible(R.id.progressBar));
        pageFinished(R.id.homeWebView);
        assertFalse(visible(R.id.progressBar));
    }

    @Test
    public void nightModeStartsInDarkTheme() throws Exception {
        RuntimeEnvironment.setQualifiers("+night");
        MainActivity activity = launch();
        assertEquals(R.style.Theme_CustomLibrary_Dark, (int) shadowOf(activity).callGetThemeResId());
        assertTrue(page(R.id.homeWebView).contains("./themes/dark.css"));
    }

    @Test
    public void startWithoutNetworkShowsNoNetworkPage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before launch, so the first content load already runs offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertTrue(page(R.id.homeWebView).contains("Oops! Try Again after connecting to Internet"));
        assertTrue(page(R.id.leftmenuweb).contains("Oops! Try Again after connecting to Internet"));
    }
}
