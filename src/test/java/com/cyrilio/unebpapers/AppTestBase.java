/*
 * Shared helpers for the app's Robolectric tests. launch starts ContentServer, builds and sets up
 * MainActivity, and idles the main looper; it must run first, because every other instance helper
 * reads the activity through the controller it stores. After each call that posts work, idle runs
 * the queued main-thread tasks so that their effects can be asserted. The helpers read what a
 * WebView last loaded or evaluated from its Robolectric shadow. They also fetch the JavaScript
 * interface objects registered under fixed names and call them as the page scripts would.
 */
package com.cyrilio.unebpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.jsinterface.HomePageJSActivity;
import com.cyrilio.commonlibrary.jsinterface.IndexPageJSActivity;
import com.cyrilio.commonlibrary.jsinterface.TestPageJSActivity;

import contentserver.ContentServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity against the content server stand-in and drives it through the interface
 * objects the app registers on its WebViews, as the page scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Null until launch runs, so activity() and every helper built on it throw
     * NullPointerException before then.
     */
    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() throws Exception {
        ContentServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected MainActivity activity() {
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebView webView(int id) {
        return activity().findViewById(id);
    }

    protected String page(int id) {
        // Throws NullPointerException if this WebView was never given a page by
        // loadDataWithBaseURL.
        return shadowOf(webView(id)).getLastLoadDataWithBaseURL().data;
    }

    protected String lastScript(int id) {
        return shadowOf(webView(id)).getLastEvaluatedJavascript();
    }

    /** What the WebView tells its client once its page has loaded. */
    protected void pageFinished(int id) {
        // The client's onPageFinished is called directly. The looper is then idled so that
        // whatever the callback posts has run before the caller asserts.
        shadowOf(webView(id)).getWebViewClient().onPageFinished(webView(id), "file:///android_asset/");
        idle();
    }

    protected boolean visible(int id) {
        return activity().findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected Intent nextStartedActivity() {
        return shadowOf(activity()).getNextStartedActivity();
    }

    /**
     * Goes through the home WebView's interface, as the home page script would. The five strings
     * pass through unchanged, so common is the string "false" or "true", not a boolean.
     */
    protected void openChapter(String title, String path, String savekey, String type, String common) {
        HomePageJSActivity home = (HomePageJSActivity) shadowOf(webView(R.id.homeWebView)).getJavascriptInterface("homePageJSInterface");
        home.openIndexPage(title, path, savekey, type, common);
        idle();
    }

    protected IndexPageJSActivity index() {
        return (IndexPageJSActivity) shadowOf(webView(R.id.indexWebView)).getJavascriptInterface("indexPageJSInterface");
    }

    protected TestPageJSActivity testPage() {
        return (TestPageJSActivity) shadowOf(webView(R.id.testsWebView)).getJavascriptInterface("testPageJSInterface");
    }

    /** The home page's exams chapter, then one of its tests: "learn" or "full", in a language. */
    protected void openTest(String action, String language) {
        // index() needs the index page's interface, so the exams chapter is opened first. The test
        // then comes from that chapter's path, with file math2023 of type json.
        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        index().openTest(action, "Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", language);
        idle();
    }
}
