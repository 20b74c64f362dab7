/*
 * Robolectric tests of moving between screens and of content files. They cover chapters opened
 * from home, the side menu's links and theme choice, language choice, PDF, video and link entries,
 * the back button, and FileUtils' cached and zipped downloads. Each test calls launch, drives the
 * app through the interface objects on its WebViews and idles the looper. It then checks the built
 * HTML, the visible WebView, the action bar title, SConstants' screen fields or the next started
 * intent. subframe builds a request that is not for the main frame, for the client's error
 * callback.
 */
package com.cyrilio.unebpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.DateUtils;
import android.webkit.WebResourceRequest;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.jsinterface.MenuPageJSActivity;
import com.cyrilio.commonlibrary.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class NavigationTest extends AppTestBase {

    @Test
    public void chapterRowOpensItsIndexPage() throws Exception {
        launch();
        // Opening a chapter is expected to switch to the index screen. The action bar takes the
        // chapter title, SConstants records the screen and save key, and the index WebView
        // replaces the home one.
        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        assertEquals("Past Papers", activity().getSupportActionBar().getTitle());
        assertEquals("INDEX_SCREEN", SConstants.CURRENT_SCREEN);
        assertEquals("PLEMATHS", SConstants.CURRENT_SAVE_KEY);
        assertTrue(visible(R.id.indexWebView));
        assertFalse(visible(R.id.homeWebView));
        String index = page(R.id.indexWebView);
        // Because this chapter's type is exams, each listed test is expected to carry learn and
        // history actions.
        assertTrue(index.contains("Mathematics 2023") && index.contains("action-type='learn'") && index.contains("action-type='history'"));
        assertTrue(index.contains("<option value='lg'>Luganda</option>") && index.contains("Video Solutions"));

        // a common chapter's path is not under the app's home path
        openChapter("Useful Websites", "common/links/", "LINKS", "link", "true");
        assertTrue(page(R.id.indexWebView).contains("data-path='https://content.example/board'"));

        // a title with an apostrophe stays whole, and an entry with no type still shows
        File copy = new File(activity().getFilesDir(), "africa/uganda/more/index.json");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), ("[{\"sectiontitle\":\"More\",\"testlist\":[{\"testtitle\":\"Teacher's Test\",\"cdepath\":\"more/\","
                + "\"uid\":\"t1\",\"type\":\"json\"},{\"testtitle\":\"Untyped\",\"uid\":\"t2\"}]}]").getBytes(StandardCharsets.UTF_8));
        openChapter("More", "more/", "MORE", "notes", "false");
        // The apostrophe is expected as the entity &#39;, so the single-quoted attribute is not
        // cut short. With type notes the entry carries its title and path directly.
        assertTrue(page(R.id.indexWebView).contains("data-title='Teacher&#39;s Test' data-path='more/'"));
        // The same chapter opened as exams gives each entry action buttons. The entry with no
        // cdepath or type is still listed, with an empty data-path and data-type.
        openChapter("More", "more/", "MORE", "exams", "false");
        index = page(R.id.indexWebView);
        assertTrue(index.contains("action-type='history'  data-title='Teacher&#39;s Test'") && index.contains("data-title='Untyped' data-path='' data-file='t2' data-type=''"));
    }

    @Test
    public void sideMenuOpensLinksAndItems() throws Exception {
        launch();
        MenuPageJSActivity menu = (MenuPageJSActivity) shadowOf(webView(R.id.leftmenuweb)).getJavascriptInterface("menuPageJSInterface");
        // The trailing space in the URL is expected to be trimmed from the view intent's data.
        menu.openShareLink("https://www.facebook.com/samplepage ");
        idle();
        assertEquals("https://www.facebook.com/samplepage", nextStartedActivity().getDataString());

        menu.openMenuItem("link", "https://content.example/rate");
        idle();
        assertEquals("https://content.example/rate", nextStartedActivity().getDataString());

        // The share item is expected to start a chooser whose EXTRA_INTENT holds the URL as
        // EXTRA_TEXT.
        menu.openMenuItem("share", "https://content.example/app");
        idle();
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://content.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void themeFromMenuIsSavedAndApplied() throws Exception {
        launch();
        MenuPageJSActivity menu = (MenuPageJSActivity) shadowOf(webView(R.id.leftmenuweb)).getJavascriptInterface("menuPageJSInterface");
        // Choosing a theme is expected to do three things: store it in the GSettings preferences,
        // switch the activity's theme, and rebuild the home and menu pages with that theme's
        // stylesheet.
        menu.setTheme("violet");
        idle();
        assertEquals("violet", activity().getSharedPreferences("GSettings", Context.MODE_PRIVATE).getString("SAVED_THEME", ""));
        assertEquals(R.style.Theme_CustomLibrary_Violet, (int) shadowOf(activity()).callGetThemeResId());
        assertTrue(page(R.id.homeWebView).contains("./themes/violet.css"));
        assertTrue(page(R.id.leftmenuweb).contains("./themes/violet.css"));
    }

    @Test
    public void languageChoiceOpensItsFileAndShowsItsProgress() throws Exception {
        launch();
        openTest("learn", "lg");
        assertTrue(page(R.id.testsWebView).contains("[Luganda] What is 7"));
        // The state JSON and "20" are what the page script passes on save. The index is then told
        // to update its ring for file math2023, language lg and action learn.
        testPage().saveTestData("{\"answered\":{\"1\":[\"1\"]},\"validate\":{\"1\":true}}", "20");
        idle();
        assertEquals("updateProgressBar('20', 'math2023', 'lg', 'learn');", lastScript(R.id.indexWebView));

        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        String index = page(R.id.indexWebView);
        // Progress per language is kept as an attribute named prog-<language> on the entry.
        assertTrue(index.contains("prog-lg='20'"));
        // the ring shows the base language, which has no progress yet
        assertTrue(index.contains("<span class='progress-percentage' id='progress-text'>0%</span>"));
    }

    @Test
    public void pdfEntryShowsInFrameOrErrorPageOffline() throws Exception {
        launch();
        openChapter("Revision Notes", "notes/maths/", "MATHNOTES", "notes", "false");
        String pdf = "https://content.example/cde/africa/uganda/notes/maths/fractions.pdf";
        // A pdf entry is expected to load into the tests WebView as an HTML page whose iframe
        // points at the PDF URL.
        index().openEntry("Fractions Worksheet", pdf, "fractionspdf", "pdf");
        idle();
        assertTrue(shadowOf(webView(R.id.testsWebView)).getLastLoadDataWithBaseURL().data.contains("<iframe src='" + pdf + "'"));
        pageFinished(R.id.testsWebView);
        assertTrue(visible(R.id.testsWebView));
        assertEquals("Fractions Worksheet", activity().getSupportActionBar().getTitle());
        // a part of the PDF viewer that fails leaves the PDF; the PDF itself failing shows the error page
        shadowOf(webView(R.id.testsWebView)).getWebViewClient().onReceivedError(webView(R.id.testsWebView), subframe("https://content.example/part"), null);
        // The failing part's URL differs from the PDF URL, so no URL load happens and the last
        // loaded URL stays null.
        assertNull(shadowOf(webView(R.id.testsWebView)).getLastLoadedUrl());
        shadowOf(webView(R.id.testsWebView)).getWebViewClient().onReceivedError(webView(R.id.testsWebView), subframe(pdf), null);
        assertEquals("file:///android_asset/errorpage.html", shadowOf(webView(R.id.testsWebView)).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the same entry is expected to go straight to the error
        // page instead of the framed PDF.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        index().openEntry("Fractions Worksheet", pdf, "fractionspdf", "pdf");
        idle();
        assertEquals("file:///android_asset/errorpage.html", shadowOf(webView(R.id.testsWebView)).getLastLoadedUrl());
    }

    @Test
    public void videosAndLinksOpenOutsideTheApp() throws Exception {
        launch();
        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        // openYoutube receives only the video id, and the expected view intent builds the watch
        // URL from it.
        index().openYoutube("vid2023sol");
        idle();
        Intent video = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid2023sol", video.getDataString());

        openChapter("Revision Notes", "notes/maths/", "MATHNOTES", "notes", "false");
        // An entry of type youtubeid uses its file field as the video id, and its path is empty.
        index().openEntry("Adding Fractions (video)", "", "vidfractions", "youtubeid");
        idle();
        assertEquals("https://www.youtube.com/watch?v=vidfractions", nextStartedActivity().getDataString());

        index().openEntry("Examination Board", "https://content.example/board", "board", "link");
        idle();
        assertEquals("https://content.example/board", nextStartedActivity().getDataString());
    }

    @Test
    public void backGoesFromIndexToHomeThenCloses() throws Exception {
        MainActivity activity = launch();
        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        // The first back press, from the index, returns home and resets the title. Only the second
        // one, from home, finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("HOME_SCREEN", SConstants.CURRENT_SCREEN);
        assertTrue(visible(R.id.homeWebView));
        assertEquals("UNEB Papers", activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freshCopyIsUsedWithoutDownloadAndStaleCopyWhenOffline() throws Exception {
        MainActivity activity = launch();
        String url = "https://content.example/cde/africa/uganda/home.json";
        File copy = new File(activity.getFilesDir(), "home.json");
        // launch has already fetched home.json into the files directory.
        assertTrue(Files.readString(copy.toPath()).contains("Primary Leaving Examinations"));

        // The rewrite gives the copy a current modification time. Within RETENTION_DAYS,
        // checkAndUpdateFile is therefore expected to return that content instead of downloading.
        Files.write(copy.toPath(), "[\"cached\"]".getBytes(StandardCharsets.UTF_8));
        assertEquals("[\"cached\"]", FileUtils.checkAndUpdateFile(url, "home.json", SConstants.RETENTION_DAYS, activity));

        // older than the retention days: downloaded again
        copy.setLastModified(System.currentTimeMillis() - (SConstants.RETENTION_DAYS + 1) * DateUtils.DAY_IN_MILLIS);
        // Moving the time back RETENTION_DAYS + 1 days (for example, 8 days with 7 retention days)
        // makes the copy stale, so the served content replaces the cached text.
        assertTrue(FileUtils.checkAndUpdateFile(url, "home.json", SConstants.RETENTION_DAYS, activity).contains("Primary Leaving"));

        // older, and no network: the old copy still serves; no copy at all gives the message
        Files.write(copy.toPath(), "[\"old\"]".getBytes(StandardCharsets.UTF_8));
        copy.setLastModified(System.currentTimeMillis() - (SConstants.RETENTION_DAYS + 1) * DateUtils.DAY_IN_MILLIS);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("[\"old\"]", FileUtils.checkAndUpdateFile(url, "home.json", SConstants.RETENTION_DAYS, activity));
        // other.json has no local copy and there is no network to fetch it, so the result is the
        // NO_NETWORK constant instead of content.
        assertEquals(FileUtils.NO_NETWORK, FileUtils.checkAndUpdateFile(url.replace("home", "other"), "other.json", 7, activity));
    }

    @Test
    public void zippedTestIsUnzippedAndMissingFileGivesNoCopy() throws Exception {
        MainActivity activity = launch();
        String base = "https://content.example/cde/africa/uganda/exams/ple-maths/";
        // A .zip URL is expected to be downloaded and unpacked, and the JSON text inside is
        // returned rather than the archive.
        String json = FileUtils.checkAndUpdateZipFile(base + "math2022.zip", "math2022.zip", 7, activity);
        assertTrue(json.startsWith("{") && json.contains("What is 12 + 9?"));
        // A file the server does not have leaves no copy, and the result is the same NO_NETWORK
        // value as the offline case.
        assertEquals(FileUtils.NO_NETWORK, FileUtils.checkAndUpdateZipFile(base + "absent.json", "absent.json", 7, activity));
    }

    /**
     * Only getUrl and isForMainFrame carry meaning here; the other methods return fixed values.
     */
    private static WebResourceRequest subframe(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
