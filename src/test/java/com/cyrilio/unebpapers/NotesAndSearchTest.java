/*
 * Tests the notes screen and the search button. A notes chapter lists entries marked as notes, and
 * opening one builds a page of cards in the tests WebView. The search menu item is read from the
 * activity's CommonActivityHelper listener. It is expected on the index and notes screens but not
 * on home or a test page. A query with no match is expected to give a toast, and expanding search
 * asks the page to open every card.
 */
package com.cyrilio.unebpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotesAndSearchTest extends AppTestBase {

    @Test
    public void notesEntryShowsItsCards() throws Exception {
        launch();
        openChapter("Revision Notes", "notes/maths/", "MATHNOTES", "notes", "false");
        // The notes chapter's type is expected on the index page as datatype='notes'.
        assertTrue(page(R.id.indexWebView).contains("datatype='notes'"));
        index().openEntry("Fractions Notes", "africa/uganda/notes/maths/", "fractions", "json");
        idle();
        assertEquals("Fractions Notes", activity().getSupportActionBar().getTitle());
        assertEquals("TESTS_SCREEN", SConstants.CURRENT_SCREEN);
        String notes = page(R.id.testsWebView);
        assertTrue(notes.contains("./js/utils.js") && notes.contains("./themes/default.css"));
        assertTrue(notes.contains("<span class='card-title'>What is a fraction?</span>"));
        assertTrue(notes.contains("<div class='card-sections notes-sections hidden' id='card-sections-2'><p>Make the denominators equal"));
        pageFinished(R.id.testsWebView);
        assertTrue(visible(R.id.testsWebView));
    }

    @Test
    public void searchShowsOnIndexAndNotesOnly() throws Exception {
        launch();
        MenuItem search = ((CommonActivityHelper) activity().commonListener).searchButton;
        assertFalse(search.isVisible());
        openChapter("Revision Notes", "notes/maths/", "MATHNOTES", "notes", "false");
        assertTrue(search.isVisible());

        index().openEntry("Fractions Notes", "africa/uganda/notes/maths/", "fractions", "json");
        idle();
        SearchView searchView = (SearchView) search.getActionView();
        // Submitting a word that appears in no card is expected to show the no-results toast.
        searchView.setQuery("zebra", true);
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        searchView.setIconified(false);
        // Expanding the search view is expected to evaluate expandAllNotesCards() on the notes
        // page.
        assertEquals("expandAllNotesCards();", lastScript(R.id.testsWebView));

        openTest("learn", "en");
        assertFalse(search.isVisible());
        // The two back presses go from the test page to the index and then home, where search is
        // expected hidden.
        activity().getOnBackPressedDispatcher().onBackPressed();
        activity().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(search.isVisible());
    }
}
