/*
 * Builds the HTML for a full-length test page from a downloaded JSON question file, optionally
 * restoring saved progress from shared preferences or from exam history. loadHTML fetches the
 * file, then prepareFullTestPageHTML reads any saved state and assembles the page in a fixed
 * order: head, inline script variables, page scripts, header, score chart, buttons and questions.
 * The shared SConstants.CURRENT_FULL_TEST_STATUS and RESUME_TEST_FLAG decide whether the page is a
 * live or resumed test or a review of a "finished" or "historical" one. calculateExamResults turns
 * the saved "validate" map (question sequence to true/false) into counts, score and percentages,
 * which generateDonutChartHTML draws.
 */
package com.cyrilio.commonlibrary.html;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.helper.FullTestComponentHelper;
import com.cyrilio.commonlibrary.history.ExamData;
import com.cyrilio.commonlibrary.utils.FileUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTestPageHtml {
    private static String TAG = "FullTestPageHtml";

    /**
     * Returns the no-network page when the fetch yields the offline message, and an empty string
     * when the JSON fails to parse, because the JSONException is only logged. The debug log line
     * runs on the offline branch too.
     */
    public static String loadHTML(String pathtoFile, AppCompatActivity activity) {
        String htmlstrtestpage = "";
        try {
            String jsonstr = FileUtils.checkAndUpdateZipFile("https://content.example/cde/" + pathtoFile, pathtoFile, SConstants.RETENTION_DAYS, activity);
            // The offline case is detected only by an exact match on this message text returned by
            // the fetch helper.
            if (jsonstr.equals("Oops! Try Again after connecting to Internet")) {
                htmlstrtestpage = ComponentHelper.noNetWorkAvailableMessage(activity);
            } else {
                JSONObject jsonstrfile = new JSONObject(jsonstr);
                htmlstrtestpage = prepareFullTestPageHTML(jsonstrfile, activity);
            }
            if (SConstants.isDebug) {
                Log.e(TAG, "File Loaded Successfully for path" + "https://content.example/cde/" + pathtoFile);
            }
        } catch (JSONException e) {
            LoggerUtils.logException(e);
        }
        return htmlstrtestpage;
    }


    /**
     * Emits one inline script that defines page globals. timer is false for a review page and true
     * for a live test. totalquestions is declared only when the file has that key. atquestion is
     * written unquoted, as raw script text, so a stored "12" becomes var atquestion = 12;.
     */
    private static String loadExtraScript(JSONObject jsonstrfile, String totalQuestions, long totalSeconds, JSONObject validatejson, String atquestion, boolean statusFlag) throws JSONException {
        StringBuilder script = new StringBuilder();
        //Load Extra Script
        script.append("<script>");
        if (statusFlag) {
            script.append(" var timer = false;\n ");
        } else {
            script.append(" var timer = true;\n ");
        }
        script.append(" var totalSeconds = " + totalSeconds + ";\n ");
        if (jsonstrfile.has("totalquestions")) {
            script.append(" var totalquestions = " + totalQuestions + ";\n ");
        }
        // The caller passes the whole saved response object, not only its validate part, so
        // answerstats holds validate, atquestion, totalSeconds and the rest. It is an empty object
        // when no saved state was read.
        if (validatejson != null) {
            // The JSON is embedded as a quoted, escaped JavaScript string.
            script.append(" var answerstats = JSON.parse(" + JSONObject.quote(validatejson.toString()) + ");\n ");
        } else {
            script.append(" var answerstats = {};\n ");
        }
        script.append(" var atquestion = " + atquestion + "; ");
        script.append("</script>");

        return script.toString();
    }

    /**
     * Without saved state the page uses the defaults: 0 answered, 0 correct, question 0 and 0
     * seconds. statusFlag is true only for "finished" or "historical", and it switches the page
     * into review mode throughout.
     */
    private static String prepareFullTestPageHTML(JSONObject jsonstrfile, AppCompatActivity activity) throws JSONException {
        String totalQuestions = "0";
        String totalAnswered = "0";
        String atquestion = "0";
        long totalSeconds = 0;
        JSONObject validatejson = null;
        JSONObject responseJson = null;
        StringBuilder fullPageContent = new StringBuilder();
        int correct = 0;
        boolean statusFlag = SConstants.CURRENT_FULL_TEST_STATUS.equals("finished") || SConstants.CURRENT_FULL_TEST_STATUS.equals("historical");
        if (SConstants.RESUME_TEST_FLAG || statusFlag) {
            // A live resume reads the in-progress save key, and a finished test reads the separate
            // finish key. The historical branch below reads neither.
            String saveKey = TestUtils.getSaveKey();
            if (statusFlag)
                saveKey = TestUtils.getSaveKeyFullTestFinish();
            String testStatus = "";
            if (SConstants.CURRENT_FULL_TEST_STATUS.equals("historical")) {
                // Historical data comes from the exam-history map, picked by
                // SConstants.HISTORY_TEST_KEY, and its details object is re-serialised so it can
                // be parsed like a saved string.
                Map<String, ExamData> map = SharedPrefsUtil.getExamDataMap(activity, TestUtils.getHistoryTestKey());
                ExamData examData = map.get(SConstants.HISTORY_TEST_KEY);

                if (examData != null) {
                    JSONObject details = examData.getDetails();
                    testStatus = details.toString();
                }
            } else {
                if (SharedPrefsUtil.containsKey(activity, saveKey))
                    testStatus = SharedPrefsUtil.getString(activity, saveKey, "");
            }

            // If no saved string or history entry was found, testStatus is still "", and new
            // JSONObject("") throws JSONException. That exception reaches loadHTML, which logs it
            // and returns an empty page.
            responseJson = new JSONObject(testStatus);
            if (responseJson.has("validate")) {
                validatejson = responseJson.getJSONObject("validate");
                // totalAnswered is the number of validate entries, and correct counts those that
                // are true. For example {"1":true,"2":false,"5":true} gives 3 answered and 2
                // correct.
                totalAnswered = String.valueOf(validatejson.length());

                Iterator<String> keys = validatejson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    boolean value = validatejson.getBoolean(key);
                    if (value) {
                        correct++;
                    }
                }
            }
            // The saved question position is restored only for a live resume. Review pages keep
            // atquestion at "0".
            if (!statusFlag && responseJson.has("atquestion")) {
                atquestion = responseJson.getString("atquestion");
            }

            if (responseJson.has("totalSeconds"))
                totalSeconds = responseJson.getLong("totalSeconds");

            if (SConstants.isDebug)
                Log.e(TAG, responseJson.toString());
        }
        if (jsonstrfile.has("totalquestions")) {
            totalQuestions = jsonstrfile.getString("totalquestions");
        }

        // The CDN image-path fragment is placed ahead of the common header output.
        if (jsonstrfile.has("questionImagesCdn")) {
            fullPageContent.append(ComponentHelper.getCDNImagePath(jsonstrfile.getString("questionImagesCdn")));
        }

        fullPageContent.append(FullTestComponentHelper.commonHTMLHeader(activity, "Full Test", true));

        // The script variables come before the page scripts added next, so these globals already
        // exist when those scripts load.
        fullPageContent.append(loadExtraScript(jsonstrfile, totalQuestions, totalSeconds, responseJson, atquestion, statusFlag));

        // This string closes the head started by the common header and opens the body.
        fullPageContent.append("<script src='./js/pageactions.js'></script><script src='./js/fulltestpage.js'></script></head><body>");
        fullPageContent.append(FullTestComponentHelper.getHeaderComponent(totalAnswered, totalQuestions, "" + correct, statusFlag));
        fullPageContent.append(calculateScores(statusFlag, jsonstrfile, validatejson));
        // The same button block appears both above and below the question list.
        fullPageContent.append(getSubmitButtonForFullTest(statusFlag));
        fullPageContent.append(loopQuestionsData(jsonstrfile, responseJson, statusFlag));
        fullPageContent.append(getSubmitButtonForFullTest(statusFlag));

        fullPageContent.append("</body></html>");
        return fullPageContent.toString();
    }


    /**
     * Only review pages get a chart. Passing null marks makes calculateExamResults use each
     * question's own quesmarks and quesnegmarks.
     */
    private static String calculateScores(boolean statusFlag, JSONObject jsonstrfile, JSONObject validatejson) {
        System.out.println("Inside Scores Calculations");
        StringBuilder calcScore = new StringBuilder();
        if (statusFlag) {
            JSONObject result = calculateExamResults(jsonstrfile, validatejson, null, null);
            calcScore.append(generateDonutChartHTML(result));
        }
        return calcScore.toString();
    }

    /**
     * Any failure while building questions is logged and yields an empty string, so the rest of
     * the page still renders.
     */
    private static String loopQuestionsData(JSONObject jsonstrfile, JSONObject responseJson, boolean statusFlag) {
        StringBuilder questionDom = new StringBuilder();
        try {
            if (jsonstrfile.has("questions")) {
                JSONArray questions = jsonstrfile.getJSONArray("questions");
                questionDom.append(FullTestComponentHelper.getQuestionComponent(questions, responseJson, statusFlag));
            }
        } catch (Exception e) {
            LoggerUtils.logException(e);
        }
        return questionDom.toString();
    }


    /**
     * A review page gets a Restart button calling restartFullTest(), and a live test gets Submit
     * calling submitFullTest(). The emptylist div is appended in both cases.
     */
    private static String getSubmitButtonForFullTest(boolean statusFlag) {
        StringBuilder dom = new StringBuilder();
        if (statusFlag) {
            dom.append("<div class='d-flex justify-content-center testresult'><input type='button' id='restartbutton' class='submit' value='Restart' onclick='restartFullTest()'></div>");
        } else {
            dom.append("<div class='d-flex justify-content-center testresult'><input type='button' id='restartbutton' class='submit' value='Submit' onclick='submitFullTest()'></div>");
        }
        dom.append("<div id='emptylist'></div>");
        return dom.toString();
    }

    /**
     * Only entries whose questiontype is "Q" are counted. A non-null quesmarks or negmarks
     * overrides the per-question values. Example: three Q questions at 2 marks and 0.5 negative,
     * with validate {"1":true,"2":false}, give 1 correct, 1 wrong, 1 unattempted. The score is 2 −
     * 0.5 = 1.5 out of 6, which is 25%, and correct and wrong are 33.33% each.
     */
    public static JSONObject calculateExamResults(JSONObject jsonstrfile, JSONObject validatejson, Double quesmarks, Double negmarks) {
        int totalQuestions = 0;
        int totalAnswered = 0;
        int totalUnattempted = 0;
        int totalCorrect = 0;
        int totalWrong = 0;
        double calculatedScore = 0.0;
        double totalPossibleScore = 0.0;

        // Any exception, such as a missing key or a null validatejson, stops the loop. The totals
        // gathered up to that point are still used below.
        try {
            JSONArray questionsArray = jsonstrfile.getJSONArray("questions");

            for (int j = 0; j < questionsArray.length(); j++) {
                JSONObject questionObj = questionsArray.getJSONObject(j);

                if ("Q".equals(questionObj.getString("questiontype"))) {
                    totalQuestions++;

                    String questionSeq = questionObj.getString("questionseq");

                    double questionMarks = (quesmarks != null) ? quesmarks : questionObj.getDouble("quesmarks");
                    double questionNegMarks = (negmarks != null) ? negmarks : questionObj.getDouble("quesnegmarks");

                    totalPossibleScore += questionMarks;

                    // validate is keyed by questionseq strings. A missing key counts as
                    // unattempted, and a false value subtracts negative marks, so the score can
                    // fall below zero.
                    if (validatejson.has(questionSeq)) {
                        boolean isCorrect = validatejson.getBoolean(questionSeq);
                        if (isCorrect) {
                            totalCorrect++;
                            calculatedScore += questionMarks;
                        } else {
                            totalWrong++;
                            calculatedScore -= questionNegMarks;
                        }
                        totalAnswered++;
                    } else {
                        totalUnattempted++;
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.logException(e);
        }

        // Calculate percentages
        double correctPercentage = (double) totalCorrect * 100 / totalQuestions;
        double wrongPercentage = (double) totalWrong * 100 / totalQuestions;
        double unattemptedPercentage = (double) totalUnattempted * 100 / totalQuestions;
        double scorePercentage = calculatedScore * 100 / totalPossibleScore;

        JSONObject result = new JSONObject();
        try {
            result.put("calculatedScore", truncateToTwoDecimalPlaces(calculatedScore));
            result.put("totalPossibleScore", truncateToTwoDecimalPlaces(totalPossibleScore));
            result.put("totalQuestions", totalQuestions);
            result.put("totalAnswered", totalAnswered);
            result.put("totalUnattempted", totalUnattempted);
            result.put("totalCorrect", totalCorrect);
            result.put("totalWrong", totalWrong);
            result.put("scorePercentage", truncateToTwoDecimalPlaces(scorePercentage));
            result.put("correctPercentage", truncateToTwoDecimalPlaces(correctPercentage));
            result.put("wrongPercentage", truncateToTwoDecimalPlaces(wrongPercentage));
            result.put("unattemptedPercentage", unattemptedPercentage);

        } catch (Exception e) {
            LoggerUtils.logException(e);
        }

        return result;
    }

    /**
     * RoundingMode.DOWN cuts toward zero rather than rounding, so 33.3333 becomes 33.33 and -1.257
     * becomes -1.25. new BigDecimal(double) keeps the double's exact binary value, and the cut
     * applies to that value.
     */
    public static double truncateToTwoDecimalPlaces(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, RoundingMode.DOWN);
        return bd.doubleValue();
    }

    /**
     * Percentages are divided by 100 to give fractions for the CSS custom properties, so 33.33
     * becomes 0.3333. Any missing key falls back to 0.
     */
    private static String generateDonutChartHTML(JSONObject calculationResults) {
        StringBuilder html = new StringBuilder();
        try {
            // Extract values from JSON
            double correctPercentage = calculationResults.optDouble("correctPercentage", 0) / 100.0;
            double wrongPercentage = calculationResults.optDouble("wrongPercentage", 0) / 100.0;
            double unattemptedPercentage = calculationResults.optDouble("unattemptedPercentage", 0) / 100.0;
            double calculatedScore = calculationResults.optDouble("calculatedScore", 0.0);
            double totalPossibleScore = calculationResults.optDouble("totalPossibleScore", 0.0);
            int totalUnattempted = calculationResults.optInt("totalUnattempted", 0);
            int totalCorrect = calculationResults.optInt("totalCorrect", 0);
            int totalWrong = calculationResults.optInt("totalWrong", 0);
            // Only the total is rounded for display, half up, so 7.5 shows as 8. calculatedScore
            // is shown as stored, giving for example "1.5/6".
            int roundedScore = (int) Math.round(totalPossibleScore);

            // Build the HTML
            html.append("<div class='donut-parent'>\n");
            html.append("  <div class='donut-chart' style='\n");
            html.append("    --correct-percentage: ").append(correctPercentage).append(";  \n");
            html.append("    --wrong-percentage: ").append(wrongPercentage).append(";   \n");
            html.append("    --unattempted-percentage: ").append(unattemptedPercentage).append("; \n");
            html.append("  '>\n");
            html.append("    <div class='score'>\n");
            html.append("        <div id='score-label'> Score: <br>").append(calculatedScore).append("/").append(roundedScore).append("</div>\n");
            html.append("    </div>\n");
            html.append("  </div>\n");
            html.append("</div>\n");
            html.append("<div class='donut-legends'>\n");
            html.append("      <span style='background-color:green'>&nbsp;</span>Correct: " + totalCorrect + " \n");
            html.append("      <span style='background-color:red'>&nbsp;</span>Wrong: " + totalWrong + " \n");
            html.append("      <span style='background-color:grey'>&nbsp;</span>Not Answered: " + totalUnattempted + " \n");
            html.append("</div>\n");
        } catch (Exception e) {
            LoggerUtils.logException(e);
        }
        return html.toString();
    }
}
