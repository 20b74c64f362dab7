/*
 * Builds asset paths and preference keys for the currently selected test from mutable static
 * fields in SConstants, and starts loading that test into the activity's WebView. Every key joins
 * action type, save key and file name with hyphens and adds the language only when it is a
 * non-null code longer than one character other than "en". Callers must set the SConstants test
 * fields first; the load methods also write CURRENT_SCREEN and, for history,
 * CURRENT_FULL_TEST_STATUS and HISTORY_TEST_KEY.
 */
package com.cyrilio.commonlibrary.utils;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.helper.AdManager;

public class TestUtils {
    private static String TAG = "TestUtils";

    public static void loadTestPageHere(AppCompatActivity activity, CommonActivityHelper helper) {
        loadTestDataHere(activity, helper);
        helper.setActionBarTitle(SConstants.CURRENT_TEST_TITLE);
    }

    public static void loadTestDataHere(AppCompatActivity activity, CommonActivityHelper helper) {
        // The file name is appended directly, so CURRENT_TEST_PATH must end with a separator; e.g.
        // path "tests/", file "t1", language "fr", type "json" gives "tests/t1_fr.json".
        String testFilePath = SConstants.CURRENT_TEST_PATH + getFileName() + "." + SConstants.CURRENT_TEST_DATA_TYPE;
        if (SConstants.isDebug) {
            Log.e(TAG, testFilePath);
        }
        WebViewUtils.loadTestPageWebView(testFilePath, activity, helper);
        // Set once the load has started; the page itself finishes loading later.
        SConstants.CURRENT_SCREEN = "TESTS_SCREEN";
    }

    public static String getFileName() {
        String fileName = SConstants.CURRENT_TEST_FILE_NAME;

        // A null, one-character or "en" language keeps the base name, e.g. "t1".
        if (SConstants.CURRENT_TEST_LANGUAGE != null && SConstants.CURRENT_TEST_LANGUAGE.length() > 1 && !SConstants.CURRENT_TEST_LANGUAGE.equals("en")) {
            fileName = fileName + "_" + SConstants.CURRENT_TEST_LANGUAGE;
        }

        return fileName;
    }

    public static String getSaveKey() {
        // E.g. action "full", save key "S", file "t1", language "fr" gives "full-S-t1_fr".
        String key = SConstants.CURRENT_TEST_ACTION_TYPE + "-" + SConstants.CURRENT_SAVE_KEY + "-" + SConstants.CURRENT_TEST_FILE_NAME;

        if (SConstants.CURRENT_TEST_LANGUAGE != null && SConstants.CURRENT_TEST_LANGUAGE.length() > 1 && !SConstants.CURRENT_TEST_LANGUAGE.equals("en")) {
            key = key + "_" + SConstants.CURRENT_TEST_LANGUAGE;
        }

        return key;
    }

    public static String getSaveKeyFullTestFinish() {
        String key = SConstants.CURRENT_TEST_ACTION_TYPE + "-" + SConstants.CURRENT_SAVE_KEY + "-" + SConstants.CURRENT_TEST_FILE_NAME;

        if (SConstants.CURRENT_TEST_LANGUAGE != null && SConstants.CURRENT_TEST_LANGUAGE.length() > 1 && !SConstants.CURRENT_TEST_LANGUAGE.equals("en")) {
            key = key + "_" + SConstants.CURRENT_TEST_LANGUAGE;
        }

        // Same key as getSaveKey with "-finished" appended, so both values can be stored side by
        // side.
        return key + "-finished";
    }

    public static String getPercentageKey() {
        // The action type appears again at the end: "P-full-S-t1_fr-full", or "P-full-S-t1-full"
        // for English.
        String key = "P-" + SConstants.CURRENT_TEST_ACTION_TYPE + "-" + SConstants.CURRENT_SAVE_KEY + "-" + SConstants.CURRENT_TEST_FILE_NAME;

        if (SConstants.CURRENT_TEST_LANGUAGE != null && SConstants.CURRENT_TEST_LANGUAGE.length() > 1 && !SConstants.CURRENT_TEST_LANGUAGE.equals("en")) {
            key = key + "_" + SConstants.CURRENT_TEST_LANGUAGE + "-" + SConstants.CURRENT_TEST_ACTION_TYPE;
        } else {
            key = key + "-" + SConstants.CURRENT_TEST_ACTION_TYPE;
        }

        return key;
    }

    /**
     * Mirrors getPercentageKey with explicit values, where savekey takes the action type's place
     * at both ends; CURRENT_SAVE_KEY still comes from SConstants, so the keys match only when the
     * caller passes the same action type, file name and language.
     */
    public static String getPercentageKeyForIndex(String testFileName, String savekey, String language) {
        String key = "P-" + savekey + "-" + SConstants.CURRENT_SAVE_KEY + "-" + testFileName;

        if (language != null && language.length() > 1 && !language.equals("en")) {
            key = key + "_" + language + "-" + savekey;
        } else {
            key = key + "-" + savekey;
        }

        return key;
    }

    public static String getHistoryTestKey() {
        String key = SConstants.CURRENT_TEST_ACTION_TYPE + "-" + SConstants.CURRENT_SAVE_KEY + "-" + SConstants.CURRENT_TEST_FILE_NAME;
        if (SConstants.CURRENT_TEST_LANGUAGE != null && SConstants.CURRENT_TEST_LANGUAGE.length() > 1 && !SConstants.CURRENT_TEST_LANGUAGE.equals("en")) {
            // Joins the language with "-" rather than "_", so "H-full-S-t1-fr" does not share its
            // stem with the save key "full-S-t1_fr".
            key = key + "-" + SConstants.CURRENT_TEST_LANGUAGE;
        }

        return "H" + "-" + key;
    }

    public static void loadExam(AppCompatActivity activity, CommonActivityHelper helper, String key) {
        AdManager.showInterstitialAd(activity);
        activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        Log.e(TAG, "Selected Key to load Exams is " + key);
        // These are set before loading, but loadTestPageWebView overwrites the status with
        // "progress" when RESUME_TEST_FLAG is set.
        SConstants.CURRENT_FULL_TEST_STATUS = "historical";
        SConstants.HISTORY_TEST_KEY = key;
        loadTestDataHere(activity, helper);
        helper.setActionBarTitle(SConstants.CURRENT_TEST_TITLE);
        // Shows the test screen right away; the page-finished callback shows it again once loading
        // completes.
        ScreenUtils.showTestScreen(activity);
    }

    public static void loadDriveUrl(AppCompatActivity activity, CommonActivityHelper helper, String driveUrl) {
        helper.setActionBarTitle(SConstants.CURRENT_TEST_TITLE);
        WebViewUtils.loadTestPageWithPDF(activity, helper, driveUrl);
    }
}
