/*
 * Launches MainActivity under Robolectric, idles the main looper, then prints the action bar
 * title, the current screen, each WebView's visibility and the progress bar's state. ContentServer
 * is started first unless the system property server is "off". For each WebView that was given a
 * page through loadDataWithBaseURL, it fires the client's page-finished callback and writes the
 * page's HTML to target/assets/screen-<name>.html. The names and ids arrays are read by the same
 * index, so they must keep the same length and order.
 */
package com.cyrilio.unebpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;

import contentserver.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity under Robolectric, with the content server stand-in running unless
 * -Dserver=off. Prints what the screen shows and writes each WebView's page beside the built
 * assets (target/assets/screen-*.html), where a browser opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!"off".equals(System.getProperty("server"))) {
            ContentServer.start();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any work that setup left queued on the main thread runs here, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Screen: " + SConstants.CURRENT_SCREEN);
        String[] names = {"menu", "home", "index", "tests"};
        int[] ids = {R.id.leftmenuweb, R.id.homeWebView, R.id.indexWebView, R.id.testsWebView};
        for (int i = 0; i < ids.length; i++) {
            WebView webView = activity.findViewById(ids[i]);
            String shown = webView.getVisibility() == View.VISIBLE ? "visible" : "hidden";
            // A WebView never given a page through loadDataWithBaseURL has no last data, and
            // reading .data below would throw, so it is reported and skipped.
            if (shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
                System.out.println(names[i] + " page (" + shown + "): none loaded");
                continue;
            }
            // the page has loaded: what the WebView tells its client then
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
            // The relative path resolves against the working directory. The target/assets
            // directory must already exist, because Files.write does not create parent
            // directories.
            Path page = Paths.get("target/assets/screen-" + names[i] + ".html").toAbsolutePath();
            Files.write(page, shadowOf(webView).getLastLoadDataWithBaseURL().data.getBytes(StandardCharsets.UTF_8));
            System.out.println(names[i] + " page (" + shown + "): " + page);
        }
        System.out.println("Progress bar: " + (activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
