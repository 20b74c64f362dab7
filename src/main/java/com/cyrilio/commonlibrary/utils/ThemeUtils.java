/*
 * Chooses the activity's theme from the system night mode and a "SAVED_THEME" string in the
 * "GSettings" preferences file, and gives the same choice as a name for HTML pages. setSavedTheme
 * first refreshes SConstants.isNigthMode, and getHTMLTheme reads that flag, so it reflects the
 * night state at the last setSavedTheme call. Android applies setTheme only to views inflated
 * after it, so setSavedTheme belongs before the layout is set.
 */
package com.cyrilio.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;

public class ThemeUtils {
    private static String TAG = "ThemeUtils";
    public static void setSavedTheme(AppCompatActivity activity) {
        if(SConstants.isDebug) {
            Log.e(TAG, "Inside Set Saved Theme method call >> ");
        }
        setDayOrNightMode(activity);
        // Night mode wins over any saved choice.
        if(SConstants.isNigthMode) {
            activity.setTheme(R.style.Theme_CustomLibrary_Dark);
            return;
        }

        // A separate "GSettings" file, not the one used by SharedPrefsUtil.
        SharedPreferences sharedPref = activity.getSharedPreferences("GSettings", Context.MODE_PRIVATE);
        // With no saved key no theme is set here, so the activity keeps the theme it already has.
        if(sharedPref.contains("SAVED_THEME")) {
            String selectedTheme = sharedPref.getString("SAVED_THEME", "");

            switch (selectedTheme) {
                case "violet":
                    activity.setTheme(R.style.Theme_CustomLibrary_Violet);
                    break;
                case "green":
                    activity.setTheme(R.style.Theme_CustomLibrary_Green);
                    break;
                case "blue":
                    activity.setTheme(R.style.Theme_CustomLibrary_Blue);
                    break;
                case "grey":
                    activity.setTheme(R.style.Theme_CustomLibrary_Grey);
                    break;
                case "cafe":
                    activity.setTheme(R.style.Theme_CustomLibrary_Cafe);
                    break;
                case "crimson":
                    activity.setTheme(R.style.Theme_CustomLibrary_Crimson);
                    break;
                case "gold":
                    activity.setTheme(R.style.Theme_CustomLibrary_Gold);
                    break;
                case "olive":
                    activity.setTheme(R.style.Theme_CustomLibrary_Olive);
                    break;
                case "red":
                    activity.setTheme(R.style.Theme_CustomLibrary_Red);
                    break;
                case "dark":
                    activity.setTheme(R.style.Theme_CustomLibrary_Dark);
                    break;
                // Any unknown name, including an empty string, falls back to the base theme.
                default:
                    activity.setTheme(R.style.Theme_CustomLibrary);
                    break;
            }
        }
    }

    private static void setDayOrNightMode(AppCompatActivity activity) {
        int nightModeFlags =
                activity.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                SConstants.isNigthMode = true;
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                SConstants.isNigthMode = false;
                break;

            // An undefined mode is treated as day.
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                SConstants.isNigthMode = false;
                break;
        }
    }
    public static String getHTMLTheme(AppCompatActivity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences("GSettings", Context.MODE_PRIVATE);
        // Returns "dark" at night; otherwise it returns the stored string as is, even a name
        // setSavedTheme maps to the base theme, or "default" when nothing is saved.
        String selectedTheme = "default";
        if (SConstants.isNigthMode) {
            selectedTheme = "dark";
        } else if (sharedPref.contains("SAVED_THEME")) {
            selectedTheme = sharedPref.getString("SAVED_THEME", "");
        }
        return selectedTheme;
    }
}
