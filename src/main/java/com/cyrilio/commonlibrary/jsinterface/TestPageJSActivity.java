/*
 * Receives the test pages' state from their scripts and stores it in shared preferences under
 * TestUtils keys. The in-progress state goes under the save key, the finished state under the
 * finish key, each submitted attempt into the history map, and the percent under the percentage
 * key. Each change refreshes the test's row on the index, and a submit or restart reloads the test
 * page with a new status.
 */
package com.cyrilio.commonlibrary.jsinterface;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.helper.LinkOpenHelper;
import com.cyrilio.commonlibrary.history.ExamData;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;
import com.cyrilio.commonlibrary.utils.WebViewUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * testPageJSInterface: what the learn and full test pages' scripts call. The state they hand in is
 * the page's JSON {answered, review, validate, atquestion, totalSeconds}.
 */
public class TestPageJSActivity {
    private final AppCompatActivity activity;
    private final CommonActivityHelper helper;

    public TestPageJSActivity(AppCompatActivity activity, CommonActivityHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @JavascriptInterface
    public void saveTestData(String state, String percent) {
        activity.runOnUiThread(() -> {
            // Overwrites the previous in-progress state, so only the latest one is kept.
            SharedPrefsUtil.putString(activity, TestUtils.getSaveKey(), state);
            updateProgress(percent);
        });
    }

    /**
     * Stores the finished test and adds it to the test's previous attempts, then shows its result.
     */
    @JavascriptInterface
    public void submitFullTest(String state, String percent) {
        activity.runOnUiThread(() -> {
            try {
                // now is the attempt's time, and as text it is also the attempt's key in the
                // history map.
                long now = System.currentTimeMillis();
                Map<String, ExamData> history = SharedPrefsUtil.getExamDataMap(activity, TestUtils.getHistoryTestKey());
                // If state is not JSON, the exception is thrown here, before anything is written,
                // so history, the finish key and the save key stay as they were.
                history.put(String.valueOf(now), new ExamData(now, new JSONObject(state)));
                SharedPrefsUtil.putExamDataMap(activity, TestUtils.getHistoryTestKey(), history);
                SharedPrefsUtil.putString(activity, TestUtils.getSaveKeyFullTestFinish(), state);
                // Removing the in-progress state stops a later openTest from resuming it; the
                // finish key makes openTest open the result instead.
                SharedPrefsUtil.remove(activity, TestUtils.getSaveKey());
                updateProgress(percent);
                reload("finished");
            } catch (JSONException e) {
                LoggerUtils.logException(e);
            }
        });
    }

    @JavascriptInterface
    public void restartFullTest() {
        activity.runOnUiThread(() -> {
            // Removing the finish key makes the test open fresh rather than as its result; the
            // history of attempts is kept.
            SharedPrefsUtil.remove(activity, TestUtils.getSaveKeyFullTestFinish());
            restart();
        });
    }

    @JavascriptInterface
    public void restartCurrentTest() {
        // Unlike restartFullTest, this leaves the finish key in place.
        activity.runOnUiThread(this::restart);
    }

    /**
     * Lets the user send the question's id and its test, by mail or any app that takes text.
     */
    @JavascriptInterface
    public void reportBug(String questionId) {
        // The test is identified by its title and by its path joined to its file name.
        String test = SConstants.CURRENT_TEST_TITLE + " (" + SConstants.CURRENT_TEST_PATH + TestUtils.getFileName() + ")";
        Intent report = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Question report: " + SConstants.CURRENT_TEST_TITLE)
                .putExtra(Intent.EXTRA_TEXT, "Question id: " + questionId.trim() + "\nTest: " + test + "\n");
        // The intent is built on the calling thread; only starting the chooser is posted to the UI
        // thread.
        activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(report, "Report this question")));
    }

    @JavascriptInterface
    public void openYoutubeUrl(String url) {
        activity.runOnUiThread(() -> LinkOpenHelper.openLink(activity, url.trim()));
    }

    private void restart() {
        SharedPrefsUtil.remove(activity, TestUtils.getSaveKey());
        // Sets the index row's progress back to "0".
        updateProgress("0");
        reload("");
    }

    private void updateProgress(String percent) {
        SharedPrefsUtil.putString(activity, TestUtils.getPercentageKey(), percent);
        SConstants.CURRENT_TEST_ATTEMPT_PERCENT = percent;
        // Stores the percent, updates the shared field and refreshes the row on the index page.
        WebViewUtils.updateCurrentStatusOnIndex(activity);
    }

    private void reload(String status) {
        // The resume flag is cleared so the reload does not restore a state that was just removed
        // or submitted.
        SConstants.RESUME_TEST_FLAG = false;
        SConstants.CURRENT_FULL_TEST_STATUS = status;
        TestUtils.loadTestDataHere(activity, helper);
    }
}
