/*
 * Builds the learn-mode test page from a test JSON object fetched by path. When the static resume
 * flag is set and a saved state exists, that state is restored. The saved state feeds the
 * attempted count, the start question, the elapsed seconds and the answer data given to the page
 * scripts. The head is assembled in a fixed order: optional image CDN snippet, common header,
 * inline variables, then the page scripts, so the variables exist as globals before those scripts
 * run. After that come the header component, the question markup and two restart buttons.
 */
package com.cyrilio.commonlibrary.html;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.utils.FileUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnTestPageHtml {

    private static String TAG = "LearnTestPageHtml";

    /**
     * The path is both the remote suffix and the local file name, with nothing appended. The
     * result is the offline HTML when there is no connection, and an empty string if parsing
     * fails. The "loaded" debug message is also logged after the offline case.
     */
    public static String loadHTML(String path, AppCompatActivity appCompatActivity) {
        String html = "";
        String url = "https://content.example/cde/"+path;
        if(SConstants.isDebug) Log.e(TAG, "URL used "+url);
        try {
            String resultJson = FileUtils.checkAndUpdateZipFile(url, path, SConstants.RETENTION_DAYS, appCompatActivity);
            if(resultJson.equals("Oops! Try Again after connecting to Internet")){
                html = ComponentHelper.noNetWorkAvailableMessage(appCompatActivity);
            } else {
                JSONObject learnPageObject = new JSONObject(resultJson);
                html = prepareLearnTestPageHTML(learnPageObject, appCompatActivity);
            }
            if(SConstants.isDebug) Log.e(TAG, "File Loaded Successfully for path"+"https://content.example/cde/"+path);
        }catch (JSONException e){
            LoggerUtils.logException(e);
        }
        return html;
    }

    /**
     * Writes the values into JavaScript as they are: totalSeconds as a number, and totalQuestions
     * and atquestion as raw text. A stored atquestion of "5" gives "var atquestion = 5;".
     * totalquestions is only declared when the test object has that key.
     */
    private static String loadExtraScript(JSONObject testObject, String totalQuestions, long totalSeconds, JSONObject jsonObject, String atquestion) throws JSONException {
        StringBuilder javaScripts = new StringBuilder();
        javaScripts.append("<script> var timer = true;\n ");
        javaScripts.append(" var totalSeconds = "+totalSeconds+";\n ");
        if(testObject.has("totalquestions")) {
            javaScripts.append(" var totalquestions = " + totalQuestions +";\n ");
        }
        if (jsonObject != null) {
            // The saved JSON is embedded as a quoted, escaped JS string.
            javaScripts.append(" var answerstats = JSON.parse(" + JSONObject.quote(jsonObject.toString()) + ");\n ");
        } else {
            // Without saved state the page starts from an empty answer map.
            javaScripts.append(" var answerstats = {};\n ");
        }
        javaScripts.append(" var atquestion = "  + atquestion +"; ");
        javaScripts.append("</script>");

        return javaScripts.toString();
    }

    /**
     * Starts from zero attempted, question 0 and 0 seconds, and only replaces these when resuming
     * with a saved entry. The attempted count is the number of keys in the saved "validate"
     * object: three entries give "3". Saved text that is not valid JSON throws up to loadHTML,
     * which then returns an empty page.
     */
    private static String prepareLearnTestPageHTML(JSONObject testObject ,AppCompatActivity appCompatActivity) throws JSONException {
        StringBuilder html = new StringBuilder();
        String attempted = "0";
        String atquestion = "0";
        long totalSeconds = 0;
        JSONObject jsonObject = null;

        if(SConstants.RESUME_TEST_FLAG) {
            if(SharedPrefsUtil.containsKey(appCompatActivity, TestUtils.getSaveKey())) {
                String contextStr = SharedPrefsUtil.getString(appCompatActivity, TestUtils.getSaveKey(), "");
                jsonObject = new JSONObject(contextStr);
                attempted = jsonObject.has("validate") ? String.valueOf(jsonObject.getJSONObject("validate").length()) : "0";
                atquestion = jsonObject.has("atquestion") ? jsonObject.getString("atquestion") : "0";
                totalSeconds = jsonObject.has("totalSeconds") ? jsonObject.getLong("totalSeconds") : 0;
            }
            if(SConstants.isDebug && jsonObject != null) Log.e(TAG, jsonObject.toString());
        }

        // Read as text, so a numeric value arrives as its string form and is later embedded in the
        // script unquoted.
        String totalquestions = testObject.has("totalquestions") ? testObject.getString("totalquestions")  : "0";

        if(testObject.has("questionImagesCdn")) {
            String questionImagesCdn = testObject.getString("questionImagesCdn");
            // This snippet goes before the common header, so it is the very first output of the
            // document.
            html.append(ComponentHelper.getCDNImagePath(questionImagesCdn));
        }
        html.append(ComponentHelper.commonHTMLHeader(appCompatActivity, "Learn Test", true));
        html.append(loadExtraScript(testObject, totalquestions, totalSeconds, jsonObject, atquestion));
        // The head is closed only here, so everything appended before this point lands inside it.
        html.append("<script src='./js/pageactions.js'></script><script src='./js/learnpage.js'></script><script src='./js/inputactions.js'></script></head><body>");

        html.append(ComponentHelper.getHeaderComponent(attempted, totalquestions));
        /** Restart Button */
        html.append("<div class='d-flex justify-content-center testresult'>" +
                "<input type='button' id='restartbutton' class='submit' value='Restart' onclick='restartCurrentTest()'>" +
                "</div>");

        // Passes the saved state, or null when not resuming, on to the question component.
        html.append(loopQuestionsData(testObject, jsonObject));
        html.append("<div id='emptylist'></div>");

        /** Restart Button */
        html.append("<div class='d-flex justify-content-center testresult'>" +
                "<input type='button'  id='restartbutton' class='submit' value='Restart' onclick='restartCurrentTest()'>" +
                "</div>");

        html.append("</body></html>");

        return html.toString();
    }

    /**
     * Any exception while rendering questions is logged and gives an empty string, so the rest of
     * the page still renders. A test with no "questions" key also renders no questions.
     */
    private static String loopQuestionsData(JSONObject testObject, JSONObject savedInputJSONObject){

        StringBuilder html = new StringBuilder();

        try {
            if(testObject.has("questions")){
                JSONArray questionArray = testObject.getJSONArray("questions");
                html.append(ComponentHelper.getQuestionComponent(questionArray, savedInputJSONObject));
            }
        } catch (Exception e){
            LoggerUtils.logException(e);
        }

        return html.toString();
    }

}
