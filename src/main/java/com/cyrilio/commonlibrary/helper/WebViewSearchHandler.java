/*
 * Connects a toolbar SearchView to find-in-page on a WebView. Typing runs findAllAsync, and the
 * asynchronous count is stored in totalResults. Submitting then steps forward through matches only
 * when that count is positive. Clearing the text or closing the view removes highlights and resets
 * the counters. Nothing is wired unless SConstants.isSearchAllowed is true and a menu item is
 * given.
 */
package com.cyrilio.commonlibrary.helper;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;

public class WebViewSearchHandler {
    private WebView webView;
    private MenuItem searchButton;
    private AppCompatActivity activity;
    private CommonActivityHelper helper;
    /**
     * currentResultIndex and totalResults are written only by the find callback and resetSearch.
     */
    private int currentResultIndex = 0;
    private int totalResults = 0;
    private boolean searchInProgress = false;

    public WebViewSearchHandler(AppCompatActivity activity, WebView webView, MenuItem searchButton, CommonActivityHelper helper) {
        this.activity = activity;
        this.webView = webView;
        this.searchButton = searchButton;
        this.helper = helper;
        setupSearch();
    }

    /**
     * The new handler is not kept by the caller. It stays reachable through the listeners it
     * registers on the SearchView.
     */
    public static void initializeSearch(AppCompatActivity activity, WebView webView, MenuItem searchButton, CommonActivityHelper helper) {
        new WebViewSearchHandler(activity, webView, searchButton, helper);
    }

    private void setupSearch() {
        // The item's action view must be an androidx SearchView, otherwise the cast fails.
        if (SConstants.isSearchAllowed && searchButton != null) {
            searchButton.setVisible(true);
            SearchView searchView = (SearchView) searchButton.getActionView();
            // Opening the search calls expandAllNotesCards in the page, so matches inside
            // collapsed cards can be found.
            searchView.setOnSearchClickListener(v -> {
                expandAllNotesCards();
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    performSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    performNewSearch(newText);
                    return true;
                }
            });

            // Returning false lets SearchView carry on with its default close behaviour.
            searchView.setOnCloseListener(() -> {
                webView.clearMatches();
                resetSearch();
                return false;
            });
        }
    }

   private void performSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            webView.clearMatches();
            resetSearch();
            return;
        }

        // totalResults is the count from the most recent finished search. A submit that arrives
        // before the latest text's count comes back uses the earlier value.
        if (totalResults > 0) {
            webView.findNext(true);
        } else {
            showNoResultsMessage();
        }
    }

    private void performNewSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            webView.clearMatches();
            resetSearch();
            return;
        }

        // The find listener is replaced on every text change, so only one listener ever updates
        // the counters.
        webView.findAllAsync(query);
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                // Only the final count is stored. Interim callbacks are ignored, so the no-results
                // toast appears at most once per finished search.
                if (isDoneCounting) {
                    totalResults = numberOfMatches;
                    currentResultIndex = 0;
                    if (numberOfMatches == 0) {
                        showNoResultsMessage();
                    }
                }
            }
        });
    }

    private void resetSearch() {
        totalResults = 0;
        currentResultIndex = 0;
    }

    private void showNoResultsMessage() {
        Toast toast = Toast.makeText(activity, "No results found", Toast.LENGTH_SHORT);
        // The toast sits at the bottom centre, raised 100 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    /**
     * expandAllNotesCards must be defined by the loaded page. The result of the script is ignored.
     */
    private void expandAllNotesCards() {
        String js = "expandAllNotesCards();";
        webView.evaluateJavascript(js, null);
    }


}
