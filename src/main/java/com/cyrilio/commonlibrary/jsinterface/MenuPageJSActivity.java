package com.cyrilio.commonlibrary.jsinterface;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.helper.LinkOpenHelper;

/**
 * menuPageJSInterface: what the side menu's script (js/menupage.js) calls.
 */
public class MenuPageJSActivity {
    private final AppCompatActivity activity;

    public MenuPageJSActivity(AppCompatActivity activity, CommonActivityHelper helper) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openShareLink(String link) {
        activity.runOnUiThread(() -> LinkOpenHelper.openLink(activity, link.trim()));
    }

    /**
     * A theme of the grid: saved, then the activity is made again so that ThemeUtils applies it.
     */
    @JavascriptInterface
    public void setTheme(String theme) {
        // Saved before recreating, so the new activity finds the theme when it applies the saved
        // one.
        activity.getSharedPreferences("GSettings", Context.MODE_PRIVATE).edit().putString("SAVED_THEME", theme).apply();
        // recreate has to run on the UI thread; script calls don't arrive there.
        activity.runOnUiThread(activity::recreate);
    }

    /**
     * An item without a submenu: "share" shares its url, any other type opens it.
     */
    @JavascriptInterface
    public void openMenuItem(String type, String url) {
        activity.runOnUiThread(() -> {
            if (type.equals("share")) {
                // A null chooser title leaves the title to the system.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                activity.startActivity(Intent.createChooser(share, null));
            } else if (!url.isEmpty()) {
                LinkOpenHelper.openLink(activity, url);
            }
        });
    }
}
