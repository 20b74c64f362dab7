package com.cyrilio.commonlibrary.jsinterface;

import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.utils.ScreenUtils;
import com.cyrilio.commonlibrary.utils.WebViewUtils;

/**
 * homePageJSInterface: what the home page's script (js/homepage.js) calls.
 */
public class HomePageJSActivity {
    private final AppCompatActivity activity;
    private final CommonActivityHelper helper;

    public HomePageJSActivity(AppCompatActivity activity, CommonActivityHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    /**
     * A chapter row: its path is under the app's home path unless the chapter is common to all
     * apps, when it is taken as it is.
     */
    @JavascriptInterface
    public void openIndexPage(String title, String path, String savekey, String type, String iscommon) {
        // Views are touched only inside runOnUiThread, since script calls arrive on another
        // thread.
        activity.runOnUiThread(() -> {
            SConstants.CURRENT_SAVE_KEY = savekey;
            SConstants.CURRENT_TYPE_NOTES_EXAMS_DOWNLOAD = type;
            SConstants.CURRENT_INDEX_TITLE = title;
            activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // iscommon arrives as text. Only "true", in any letter case, keeps the path as given;
            // anything else, null included, joins it to the home path.
            String indexPath = Boolean.parseBoolean(iscommon) ? path : SConstants.app_home_path + path;
            WebViewUtils.loadIndexPageWebView(indexPath, activity, helper);
            ScreenUtils.showIndexScreen(activity);
            // Set after the index is shown, so back from here returns home.
            SConstants.CURRENT_SCREEN = "INDEX_SCREEN";
            helper.setActionBarTitle(title);
        });
    }
}
