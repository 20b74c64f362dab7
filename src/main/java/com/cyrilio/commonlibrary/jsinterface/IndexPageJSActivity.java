/*
 * Receives row clicks from the index page's script and runs each on the UI thread, because
 * JavascriptInterface calls arrive on another thread. Each click records the chosen test in
 * SConstants and then hands off to TestUtils to build the test page. setCurrentTest runs before
 * any TestUtils key is requested, so the keys are read with the new test's fields in place.
 */
package com.cyrilio.commonlibrary.jsinterface;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.helper.LinkOpenHelper;
import com.cyrilio.commonlibrary.history.ExamData;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * indexPageJSInterface: what the index page's script (js/indexpage.js) calls.
 */
public class IndexPageJSActivity {
    private final AppCompatActivity activity;
    private final CommonActivityHelper helper;

    public IndexPageJSActivity(AppCompatActivity activity, CommonActivityHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    /**
     * A learn or full row: resumes saved progress, and a finished full test opens its result.
     */
    @JavascriptInterface
    public void openTest(String actionType, String title, String path, String file, String type, String language) {
        activity.runOnUiThread(() -> {
            setCurrentTest(actionType, title, path, file, type, language);
            // The test resumes only when an in-progress state is stored under its save key.
            SConstants.RESUME_TEST_FLAG = SharedPrefsUtil.containsKey(activity, TestUtils.getSaveKey());
            // For a learn row the finish key is never looked up, so finished stays false.
            boolean finished = actionType.equals("full") && SharedPrefsUtil.containsKey(activity, TestUtils.getSaveKeyFullTestFinish());
            SConstants.CURRENT_FULL_TEST_STATUS = finished ? "finished" : "";
            helper.hideSearch();
            // The progress bar shows while the test page loads.
            activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            TestUtils.loadTestPageHere(activity, helper);
        });
    }

    /**
     * The previous attempts row: a list of the finished attempts, newest first, one opening
     * read-only.
     */
    @JavascriptInterface
    public void showHistory(String title, String path, String file, String type, String language) {
        activity.runOnUiThread(() -> {
            // Previous attempts belong to full tests only, so the action type is fixed to "full"
            // and the resume flag is cleared.
            setCurrentTest("full", title, path, file, type, language);
            SConstants.RESUME_TEST_FLAG = false;
            Map<String, ExamData> attempts = SharedPrefsUtil.getExamDataMap(activity, TestUtils.getHistoryTestKey());
            // With no attempts, a toast appears and no dialog opens.
            if (attempts.isEmpty()) {
                Toast.makeText(activity, "No previous attempts of this test", Toast.LENGTH_SHORT).show();
                return;
            }
            List<String> keys = new ArrayList<>(attempts.keySet());
            // The keys are submit times in milliseconds, stored as text by submitFullTest. Reverse
            // text order puts newer keys first when they have the same length, for example "1500"
            // before "1200".
            keys.sort(Collections.reverseOrder());
            String[] labels = new String[keys.size()];
            for (int i = 0; i < labels.length; i++) {
                ExamData attempt = attempts.get(keys.get(i));
                JSONObject validate = attempt.getDetails().optJSONObject("validate");
                // answered is the number of questions in validate, and correct counts those set to
                // true. For example, {"1":true,"2":false,"3":true} gives "correct 2 of 3
                // answered".
                int answered = validate == null ? 0 : validate.length(), correct = 0;
                for (int j = 0; j < answered; j++) {
                    // names() holds the same keys that length counts, and optString(j) picks the
                    // j-th of them.
                    correct += validate.optBoolean(validate.names().optString(j)) ? 1 : 0;
                }
                labels[i] = DateFormat.getDateTimeInstance().format(new Date(attempt.getTime()))
                        + " - correct " + correct + " of " + answered + " answered";
            }
            // which is the tapped row's index in labels, which follow the same order as keys, so
            // keys.get(which) is the key of that attempt.
            new AlertDialog.Builder(activity).setTitle("Previous Attempts").setItems(labels, (dialog, which) -> {
                helper.hideSearch();
                TestUtils.loadExam(activity, helper, keys.get(which));
            }).show();
        });
    }

    /**
     * A card of a notes or link chapter: a YouTube video, a link, a PDF or a notes file.
     */
    @JavascriptInterface
    public void openEntry(String title, String path, String file, String type) {
        activity.runOnUiThread(() -> {
            if (type.equals("youtubeid")) {
                // For a youtubeid card, file holds the bare video id.
                openYoutube(file);
            } else if (type.equals("link")) {
                LinkOpenHelper.openLink(activity, path);
            } else {
                activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                if (type.equals("pdf")) {
                    SConstants.CURRENT_TEST_TITLE = title;
                    // For a PDF, path is the Drive url to show.
                    TestUtils.loadDriveUrl(activity, helper, path);
                    // Marking the tests screen makes back save the state and return to the index.
                    SConstants.CURRENT_SCREEN = "TESTS_SCREEN";
                } else {
                    // Notes have no language, so it is set to "".
                    setCurrentTest("notes", title, path, file, type, "");
                    TestUtils.loadTestPageHere(activity, helper);
                }
            }
        });
    }

    @JavascriptInterface
    public void openYoutube(String youtubeId) {
        // Builds the watch url from the bare video id.
        activity.runOnUiThread(() -> LinkOpenHelper.openLink(activity, "https://www.youtube.com/watch?v=" + youtubeId));
    }

    /**
     * Records the chosen test in the shared fields that the page builders and TestUtils read.
     */
    private void setCurrentTest(String actionType, String title, String path, String file, String type, String language) {
        SConstants.CURRENT_TEST_ACTION_TYPE = actionType;
        SConstants.CURRENT_TEST_TITLE = title;
        SConstants.CURRENT_TEST_PATH = path;
        SConstants.CURRENT_TEST_FILE_NAME = file;
        SConstants.CURRENT_TEST_DATA_TYPE = type;
        SConstants.CURRENT_TEST_LANGUAGE = language;
    }
}
