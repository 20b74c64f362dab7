/*
 * Sets up and loads the app's WebView screens. A shared configuration step registers a
 * page-finished callback and WebView settings, and each screen loader attaches a JavaScript bridge
 * object, configures the view so the callback hides the progress bar, and loads generated HTML
 * with the asset folder as base URL. The test loader picks the HTML builder from
 * SConstants.CURRENT_TEST_ACTION_TYPE, while the PDF loader replaces the client to add error
 * handling. Two methods call page functions, saveTestData and updateProgressBar, to pass state
 * between native code and the page.
 */
package com.cyrilio.commonlibrary.utils;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.helper.WebViewSearchHandler;
import com.cyrilio.commonlibrary.html.FullTestPageHtml;
import com.cyrilio.commonlibrary.html.HomePageHtml;
import com.cyrilio.commonlibrary.html.IndexPageHtml;
import com.cyrilio.commonlibrary.html.LearnTestPageHtml;
import com.cyrilio.commonlibrary.html.MenuPageHtml;
import com.cyrilio.commonlibrary.html.NotesPageHtml;
import com.cyrilio.commonlibrary.html.PDFViewerHtml;
import com.cyrilio.commonlibrary.jsinterface.HomePageJSActivity;
import com.cyrilio.commonlibrary.jsinterface.IndexPageJSActivity;
import com.cyrilio.commonlibrary.jsinterface.MenuPageJSActivity;
import com.cyrilio.commonlibrary.jsinterface.TestPageJSActivity;

public class WebViewUtils {
    /**
     * Each call installs new clients, replacing any set before; the callback may be null and then
     * nothing runs after loading.
     */
    public static void configureWebView(WebView webView, AppCompatActivity activity, Runnable onPageFinishedCallback) {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onPageFinishedCallback != null) {
                    onPageFinishedCallback.run();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A static, process-wide switch that affects every WebView, not just this one.
        WebView.setWebContentsDebuggingEnabled(SConstants.isDebug);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Pages are never served from the HTTP cache, so each load fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLongClickable(false);
        // Returning true consumes the long press, so no text selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
    public static void loadMenuPageWebView(AppCompatActivity activity, CommonActivityHelper helper) {
        WebView menuWeb = activity.findViewById(R.id.leftmenuweb);
        // The bridge is added before loading because a JavaScript interface only becomes visible
        // to pages loaded after it is added.
        menuWeb.addJavascriptInterface(new MenuPageJSActivity(activity, helper), "menuPageJSInterface");
        WebViewUtils.configureWebView(menuWeb, activity,
                () -> activity.findViewById(R.id.progressBar).setVisibility(View.GONE)
        );
        // The asset base URL lets relative links in the generated HTML resolve to files under
        // assets.
        menuWeb.loadDataWithBaseURL("file:///android_asset/",MenuPageHtml.loadHTML(activity), "text/html", "UTF-8", "");
    }
    public static void loadHomePageWebView(AppCompatActivity activity, CommonActivityHelper helper) {
        WebView homeWebView = activity.findViewById(R.id.homeWebView);
        homeWebView.addJavascriptInterface(new HomePageJSActivity(activity, helper), "homePageJSInterface");
        WebViewUtils.configureWebView(homeWebView, activity,() -> activity.findViewById(R.id.progressBar).setVisibility(View.GONE));
        homeWebView.loadDataWithBaseURL("file:///android_asset/", HomePageHtml.loadHTML(activity), "text/html", "UTF-8", "");
        SConstants.CURRENT_SCREEN = "HOME_SCREEN";
    }

    public static void loadIndexPageWebView(String indexFilePath, AppCompatActivity activity, CommonActivityHelper helper) {
        WebView indexWebView = activity.findViewById(R.id.indexWebView);
        indexWebView.addJavascriptInterface(new IndexPageJSActivity(activity, helper), "indexPageJSInterface");
        WebViewUtils.configureWebView(indexWebView, activity,() -> activity.findViewById(R.id.progressBar).setVisibility(View.GONE));
        indexWebView.loadDataWithBaseURL("file:///android_asset/",IndexPageHtml.loadHTML(indexFilePath, activity),"text/html", "UTF-8", "");
        WebViewSearchHandler.initializeSearch(activity, indexWebView, helper.searchButton, helper);
    }
    public static void loadTestPageWebView(String filePathLink, AppCompatActivity activity, CommonActivityHelper helper) {

        WebView testsWebView = activity.findViewById(R.id.testsWebView);
        testsWebView.addJavascriptInterface(new TestPageJSActivity(activity, helper), "testPageJSInterface");
        // Unlike the other screens, the test page also switches to the test screen once loaded.
        WebViewUtils.configureWebView(testsWebView, activity,() -> {
            activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
            ScreenUtils.showTestScreen(activity);
        });

        // Any action type other than learn, full or notes loads nothing, so the view keeps its
        // previous content.
        if (SConstants.CURRENT_TEST_ACTION_TYPE.equals("learn")) {
            testsWebView.loadDataWithBaseURL("file:///android_asset/", LearnTestPageHtml.loadHTML(filePathLink, activity), "text/html", "UTF-8", "");
        } else if (SConstants.CURRENT_TEST_ACTION_TYPE.equals("full")) {
            if (SConstants.RESUME_TEST_FLAG) {
                // Overrides the "historical" status set by TestUtils.loadExam whenever a resume is
                // flagged.
                SConstants.CURRENT_FULL_TEST_STATUS = "progress";
            }
            testsWebView.loadDataWithBaseURL("file:///android_asset/",FullTestPageHtml.loadHTML(filePathLink, activity),"text/html","UTF-8", "");
        } else if (SConstants.CURRENT_TEST_ACTION_TYPE.equals("notes")) {
            testsWebView.loadDataWithBaseURL("file:///android_asset/",NotesPageHtml.loadHTML(filePathLink, activity),"text/html","UTF-8", "");
            WebViewSearchHandler.initializeSearch(activity, testsWebView, helper.searchButton, helper);
        }
    }
    public static void saveCurrentState(AppCompatActivity activity) {
        WebView testWebView = activity.findViewById(R.id.testsWebView);
        if (testWebView != null) {
            // The script result is ignored; this only asks the page to run its own saveTestData.
            testWebView.evaluateJavascript("saveTestData();", null);
        }
    }
    public static void updateCurrentStatusOnIndex(AppCompatActivity activity) {
        // An empty string means nothing is pending, so this does nothing until a test sets a
        // percentage.
        if (!SConstants.CURRENT_TEST_ATTEMPT_PERCENT.equals("")) {
            WebView indexWebView = activity.findViewById(R.id.indexWebView);
            if (indexWebView != null) {
                // E.g. 40 percent on "t1" in "fr" for "full" produces updateProgressBar('40',
                // 't1', 'fr', 'full');.
                String jsCode = String.format("updateProgressBar('%s', '%s', '%s', '%s');",
                        SConstants.CURRENT_TEST_ATTEMPT_PERCENT,
                        SConstants.CURRENT_TEST_FILE_NAME,
                        SConstants.CURRENT_TEST_LANGUAGE,
                        SConstants.CURRENT_TEST_ACTION_TYPE);

                indexWebView.evaluateJavascript(jsCode, null);
            }
            // Cleared even when the index view is missing, so each percentage is sent at most once
            // and otherwise dropped.
            SConstants.CURRENT_TEST_ATTEMPT_PERCENT = "";
        }
    }
    public static void loadTestPageWithPDF(AppCompatActivity activity,  CommonActivityHelper helper, String driveUrl) {
        WebView testsWebView = activity.findViewById(R.id.testsWebView);
        WebViewUtils.configureWebView(testsWebView, activity,() -> {
            activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
            ScreenUtils.showTestScreen(activity);
        });

        // Replaces the client configureWebView just set, so its callback never runs; this client
        // hides the progress bar and shows the screen itself and also handles errors.
        testsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                ScreenUtils.showTestScreen(activity);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed page or PDF frame sends the view to the error page; a failed part
                // inside the PDF viewer does not.
                if (request.isForMainFrame() || request.getUrl().toString().equals(driveUrl)) {
                    view.loadUrl("file:///android_asset/errorpage.html");
                }
            }
        });

        // When offline the error page is shown without trying the PDF URL.
        if(!GlobalUtils.isNetworkAvailable(activity)) {
            testsWebView.loadUrl("file:///android_asset/errorpage.html");
        } else {
            // Load PDF using IFRAME content
            String htmlData = PDFViewerHtml.getIFRAMEContent(driveUrl);
            // The iframe HTML is loaded with a null base URL, so it does not use the asset base
            // the other screens load with.
            testsWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        }

        WebViewSearchHandler.initializeSearch(activity, testsWebView, helper.searchButton, helper);
    }
}
