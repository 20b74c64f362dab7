package com.cyrilio.commonlibrary.helper;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The learn test page's parts; where they are the same as the full test's, FullTestComponentHelper
 * builds them.
 */
public class ComponentHelper {

    public static String commonHTMLHeader(AppCompatActivity activity, String title, boolean fontawsome) {
        return FullTestComponentHelper.commonHTMLHeader(activity, title, fontawsome);
    }

    public static String getHeaderComponent(String answered, String total) {
        return FullTestComponentHelper.getHeaderComponent(answered, total, "", false);
    }

    /**
     * Page scripts put this base in front of each relative image path in the questions.
     */
    public static String getCDNImagePath(String questionImagesCdn) {
        return "<script>var questionImagesCdn = '" + questionImagesCdn + "';</script>";
    }

    /**
     * A question answered in the saved state shows its result (correct choice, solution, locked
     * answers); any other stays open with its solution hidden until it is answered.
     */
    public static String getQuestionComponent(JSONArray questions, JSONObject saved) throws JSONException {
        // A null saved state counts as empty, so every question stays open.
        JSONObject progress = saved == null ? new JSONObject() : saved;
        JSONObject answered = progress.optJSONObject("answered");
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            // A question is done when its questionseq is a key of the saved "answered" object.
            boolean done = answered != null && answered.has(question.optString("questionseq"));
            // Built one question at a time, each in its own one-element array, so a solution can
            // be added per question.
            String questionHtml = FullTestComponentHelper.getQuestionComponent(new JSONArray().put(question), progress, done);
            // Only open, non-"P" questions get a hidden solution, placed inside the question's
            // closing div. Markup that doesn't end in "</div>" is left as built.
            if (!done && !"P".equals(question.optString("questiontype")) && questionHtml.endsWith("</div>")) {
                // E.g. markup of length 120 is cut at 114, just before its last "</div>".
                int end = questionHtml.length() - "</div>".length();
                questionHtml = questionHtml.substring(0, end) + "<div class='learnsolution hidden'>"
                        + FullTestComponentHelper.showSolution(question.optString("solution"), question.optString("yturl"),
                        question.optString("playlistid"), question.optString("yttime"), true) + "</div></div>";
            }
            html.append(questionHtml);
        }
        return html.toString();
    }

    public static String noNetWorkAvailableMessage(AppCompatActivity activity) {
        return commonHTMLHeader(activity, "No Network", true) + "</head><body><div class='nonetwork'>"
                + "<i class='fa-solid fa-wifi'></i><p>" + FileUtils.NO_NETWORK + "</p></div></body></html>";
    }
}
