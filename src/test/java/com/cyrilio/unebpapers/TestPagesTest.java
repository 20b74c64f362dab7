/*
 * Tests the learn and full test pages and the helpers behind them. They cover saving, resuming and
 * restarting a learn test; submitting, reopening and restarting a full test; resuming an
 * unfinished full test; past attempts; question links; score arithmetic; save-key formats; and
 * learn question markup. The page-driven tests open math2023 from the exams chapter and act
 * through the test page's interface as its script would. Results are read from the built HTML,
 * SharedPrefsUtil and SConstants. The last tests call static helpers directly, first setting the
 * static SConstants fields those helpers read.
 */
package com.cyrilio.unebpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cyrilio.commonlibrary.R;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.html.FullTestPageHtml;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TestPagesTest extends AppTestBase {
    /**
     * The saved-state shape: answered maps question sequence to chosen values, and validate marks
     * each answered question right or wrong. review flags question 4, atquestion is where to
     * resume, and totalSeconds is the timer value.
     */
    private static final String STATE = "{\"answered\":{\"1\":[\"1\"],\"2\":[\"0\",\"1\"],\"3\":[\"75\"]},\"validate\":{\"1\":true,\"2\":false,\"3\":true},"
            + "\"review\":{\"4\":true},\"atquestion\":3,\"totalSeconds\":95}";

    @Test
    public void learnTestSavesProgressResumesAndRestarts() throws Exception {
        launch();
        openTest("learn", "en");
        assertEquals("Mathematics 2023", activity().getSupportActionBar().getTitle());
        String page = page(R.id.testsWebView);
        assertTrue(page.contains("./js/learnpage.js") && page.contains("var answerstats = {};") && page.contains("<div class='learnsolution hidden'>"));
        pageFinished(R.id.testsWebView);
        assertTrue(visible(R.id.testsWebView));

        // back: the page is asked to save, and its answer reaches the index's ring
        activity().getOnBackPressedDispatcher().onBackPressed();
        // Back from a test is expected to evaluate saveTestData() on the page; the page then calls
        // back with its state, as the next lines do.
        assertEquals("saveTestData();", lastScript(R.id.testsWebView));
        assertTrue(visible(R.id.indexWebView));
        assertEquals("Past Papers", activity().getSupportActionBar().getTitle());
        // An apostrophe is put into the text answer, so the resumed page must carry the state
        // through its JSON.parse call without the quote breaking it.
        String state = STATE.replace("[\"75\"]", "[\"75'\"]");
        testPage().saveTestData(state, "60");
        idle();
        assertEquals(state, SharedPrefsUtil.getString(activity(), "learn-PLEMATHS-math2023", ""));
        assertEquals("updateProgressBar('60', 'math2023', 'en', 'learn');", lastScript(R.id.indexWebView));

        index().openTest("learn", "Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", "en");
        idle();
        page = page(R.id.testsWebView);
        assertTrue(SConstants.RESUME_TEST_FLAG);
        // Resuming is expected to set RESUME_TEST_FLAG and rebuild the page at question 3. Three
        // of the 5 questions count as answered, matching the three keys in answered.
        assertTrue(page.contains("var atquestion = 3;") && page.contains("Answered 3 of 5") && page.contains("7 &times; 8 = 56"));
        // the page's script reads the saved state as it was saved, apostrophe and all
        int parse = page.indexOf("JSON.parse(") + "JSON.parse(".length();
        // The text between JSON.parse( and the next ); is read as a JSON string literal. Both it
        // and the saved state are normalised through JSONObject before they are compared.
        Object literal = new JSONTokener(page.substring(parse, page.indexOf(");", parse))).nextValue();
        assertEquals(new JSONObject(state).toString(), new JSONObject((String) literal).toString());

        // Restarting is expected to delete the saved state and rebuild the page with empty
        // answerstats.
        testPage().restartCurrentTest();
        idle();
        assertFalse(SharedPrefsUtil.containsKey(activity(), "learn-PLEMATHS-math2023"));
        assertTrue(page(R.id.testsWebView).contains("var answerstats = {};"));
    }

    @Test
    public void fullTestSubmitsShowsResultAndRestarts() throws Exception {
        launch();
        openTest("full", "en");
        String page = page(R.id.testsWebView);
        // A full test is expected to run a timer and to hide solutions until it is submitted.
        assertTrue(page.contains("var timer = true;") && page.contains("onclick='submitFullTest()'") && !page.contains("Solution:"));
        assertTrue(page.contains("data-type='TX'") && page.contains("name='40TR'"));

        // With questions 1 and 3 right and 2 wrong, the expected score is 3.5 of 10, the same
        // figure scoreCountsMarksOfQuestionsOnly calculates directly.
        testPage().submitFullTest(STATE, "60");
        idle();
        page = page(R.id.testsWebView);
        assertEquals("finished", SConstants.CURRENT_FULL_TEST_STATUS);
        assertTrue(page.contains("var timer = false;") && page.contains("Score: <br>3.5/10") && page.contains("onclick='restartFullTest()'"));
        assertTrue(page.contains("<div class='question correctans  ' question-seq='1'") && page.contains("<div class='question wrongans  ' question-seq='2'"));
        assertTrue(SharedPrefsUtil.containsKey(activity(), TestUtils.getSaveKeyFullTestFinish()));
        // The submission is also kept as one entry in the history map. With language en the key
        // has no language suffix.
        assertEquals(1, SharedPrefsUtil.getExamDataMap(activity(), "H-full-PLEMATHS-math2023").size());

        // opened again from the index: the result
        index().openTest("full", "Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", "en");
        idle();
        assertTrue(page(R.id.testsWebView).contains("Score: <br>3.5/10"));

        // Restarting is expected to delete the finished flag, so the page starts a new timed
        // attempt.
        testPage().restartFullTest();
        idle();
        assertFalse(SharedPrefsUtil.containsKey(activity(), TestUtils.getSaveKeyFullTestFinish()));
        assertTrue(page(R.id.testsWebView).contains("var timer = true;"));
    }

    @Test
    public void unfinishedFullTestResumes() throws Exception {
        launch();
        openTest("full", "en");
        // Saving without submitting leaves the status as progress rather than finished, so
        // reopening resumes the attempt.
        testPage().saveTestData(STATE, "60");
        idle();
        index().openTest("full", "Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", "en");
        idle();
        String page = page(R.id.testsWebView);
        assertEquals("progress", SConstants.CURRENT_FULL_TEST_STATUS);
        assertTrue(page.contains("var totalSeconds = 95;") && page.contains("var atquestion = 3;") && page.contains("onclick='submitFullTest()'"));
        // Restored answers are expected back in the inputs: the text answer as its value, and
        // question 4's review box checked.
        assertTrue(page.contains("value='75'") && page.contains("data-type='review'  checked  seq='4'"));
        // answers are not judged before Submit
        assertTrue(page.contains("<div class='question answered ' question-seq='1'") && !page.contains("wrongans "));
    }

    @Test
    public void previousAttemptsListAndOpenReadOnly() throws Exception {
        launch();
        openChapter("Past Papers", "exams/ple-maths/", "PLEMATHS", "exams", "false");
        // Before any submission the history is empty, so only a toast appears.
        index().showHistory("Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", "en");
        idle();
        assertEquals("No previous attempts of this test", ShadowToast.getTextOfLatestToast());

        openTest("full", "en");
        testPage().submitFullTest(STATE, "60");
        idle();
        index().showHistory("Mathematics 2023", "africa/uganda/exams/ple-maths/", "math2023", "json", "en");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView attempts = dialog.getListView();
        assertEquals(1, attempts.getAdapter().getCount());
        // The attempt's label ends with the counts from STATE: 2 of the 3 validated answers are
        // true.
        assertTrue(attempts.getAdapter().getItem(0).toString().endsWith("correct 2 of 3 answered"));
        // Choosing the attempt is expected to open it read-only, with status historical and the
        // stored score.
        shadowOf(attempts).performItemClick(0);
        idle();
        assertEquals("historical", SConstants.CURRENT_FULL_TEST_STATUS);
        assertTrue(page(R.id.testsWebView).contains("Score: <br>3.5/10"));
        assertTrue(visible(R.id.testsWebView));
    }

    @Test
    public void questionLinksReportAndOpenVideo() throws Exception {
        launch();
        openTest("learn", "en");
        // The question id arrives padded and is expected trimmed in the report. The report also
        // carries the test title and its path joined to the file name.
        testPage().reportBug(" m23q1 ");
        idle();
        Intent report = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("Question id: m23q1\nTest: Mathematics 2023 (africa/uganda/exams/ple-maths/math2023)"));

        // The trailing space is expected trimmed, and the time parameter kept.
        testPage().openYoutubeUrl("https://www.youtube.com/watch?v=vid2023q01&t=45 ");
        idle();
        assertEquals("https://www.youtube.com/watch?v=vid2023q01&t=45", nextStartedActivity().getDataString());
    }

    @Test
    public void scoreCountsMarksOfQuestionsOnly() throws Exception {
        // The test JSON is read from the content folder relative to the working directory; no
        // activity is launched for this test.
        JSONObject test = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/content/africa/uganda/exams/ple-maths/math2023.json")), StandardCharsets.UTF_8));
        // Worked numbers: 5 questions worth 10 marks in all. Three answers are judged (1 and 3
        // right, 2 wrong), which leaves 2 unattempted. correctPercentage 40 is the 2 right out of
        // 5 questions. With 1.0 and 1.0 passed as the last two arguments, a single wrong answer
        // scores −1.
        JSONObject result = FullTestPageHtml.calculateExamResults(test, new JSONObject("{\"1\":true,\"2\":false,\"3\":true}"), null, null);
        assertEquals(5, result.getInt("totalQuestions"));
        assertEquals(3.5, result.getDouble("calculatedScore"), 0);
        assertEquals(10.0, result.getDouble("totalPossibleScore"), 0);
        assertEquals(2, result.getInt("totalUnattempted"));
        assertEquals(40.0, result.getDouble("correctPercentage"), 0);
        // marks given by the caller override the questions' own
        assertEquals(-1.0, FullTestPageHtml.calculateExamResults(test, new JSONObject("{\"1\":false}"), 1.0, 1.0).getDouble("calculatedScore"), 0);
    }

    @Test
    public void saveKeysFollowTestAndLanguage() {
        // These fields are static, so every key helper below reads whatever was set last,
        // including by other tests in the same JVM.
        SConstants.CURRENT_TEST_ACTION_TYPE = "full";
        SConstants.CURRENT_SAVE_KEY = "S1";
        SConstants.CURRENT_TEST_FILE_NAME = "t1";
        SConstants.CURRENT_TEST_LANGUAGE = "en";
        // Worked: full, S1 and t1 give full-S1-t1, and the percentage key wraps it as
        // P-<key>-<action>. With en the file name has no suffix, and an index key with an empty
        // language matches.
        assertEquals("full-S1-t1", TestUtils.getSaveKey());
        assertEquals("P-full-S1-t1-full", TestUtils.getPercentageKey());
        assertEquals(TestUtils.getPercentageKey(), TestUtils.getPercentageKeyForIndex("t1", "full", ""));
        // With lg the file name becomes t1_lg and the finished key uses it. The history key keeps
        // t1 and appends -lg, and the index key for lg equals the current percentage key.
        SConstants.CURRENT_TEST_LANGUAGE = "lg";
        assertEquals("t1_lg", TestUtils.getFileName());
        assertEquals("full-S1-t1_lg-finished", TestUtils.getSaveKeyFullTestFinish());
        assertEquals("H-full-S1-t1-lg", TestUtils.getHistoryTestKey());
        assertEquals(TestUtils.getPercentageKey(), TestUtils.getPercentageKeyForIndex("t1", "full", "lg"));
    }

    @Test
    public void learnQuestionShowsResultOnlyOnceAnswered() throws Exception {
        JSONObject question = new JSONObject("{\"questiontype\":\"Q\",\"questionseq\":\"7\",\"_id\":\"q7\",\"question\":\"Pick\",\"answertype\":\"R\","
                + "\"answers\":[{\"text\":\"a\"},{\"text\":\"b\"}],\"correct\":[1],\"quesmarks\":\"1\",\"quesnegmarks\":\"0\",\"solution\":\"Because b\","
                + "\"yturl\":\"\",\"playlistid\":\"\",\"yttime\":\"\"}");
        JSONArray questions = new JSONArray().put(question);
        // With RESUME_TEST_FLAG false and no saved state, the question is expected open: its
        // solution hidden in learnsolution, and no input disabled or marked as the correct choice.
        SConstants.RESUME_TEST_FLAG = false;
        String open = ComponentHelper.getQuestionComponent(questions, null);
        assertTrue(open.contains("<div class='learnsolution hidden'><div class='solution'>") && open.contains("Because b"));
        assertFalse(open.contains("disabled") || open.contains("correctchoice"));

        // With the flag set and question 7 saved as choice 0, judged wrong, the solution block is
        // expected to be dropped and the question marked wrong. The chosen radio is checked and
        // disabled, and choice 1, the correct one, gets correctchoice.
        SConstants.RESUME_TEST_FLAG = true;
        JSONObject saved = new JSONObject("{\"answered\":{\"7\":[\"0\"]},\"validate\":{\"7\":false}}");
        String answered = ComponentHelper.getQuestionComponent(questions, saved);
        assertFalse(answered.contains("learnsolution"));
        assertTrue(answered.contains("question wrongans") && answered.contains("<span class='ios-wrong'>"));
        assertTrue(answered.contains("value='0'  checked  disabled") && answered.contains("correctchoice R'><input type='radio' name='7' data-type='R' value='1'"));
    }
}
