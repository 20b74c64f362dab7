/*
 * Gets the notes file through FileUtils, from the cached copy or a download, and builds one HTML
 * page from it. When no copy can be had, it returns the no-network page instead.
 */
package com.cyrilio.commonlibrary.html;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.helper.FullTestComponentHelper;
import com.cyrilio.commonlibrary.utils.FileUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the notes page from a notes file: a JSON array of {"title", "content"} topics, the
 * content being HTML. Each topic is a card that expands.
 */
public class NotesPageHtml {

    public static String loadHTML(String path, AppCompatActivity activity) {
        String html = "";
        try {
            // The url is a fixed base plus path, and the cached copy is stored under path itself;
            // a path ending in ".zip" is unzipped.
            String resultJson = FileUtils.checkAndUpdateZipFile("https://content.example/cde/" + path, path, SConstants.RETENTION_DAYS, activity);
            if (resultJson.equals(FileUtils.NO_NETWORK)) {
                return ComponentHelper.noNetWorkAvailableMessage(activity);
            }
            JSONArray topics = new JSONArray(resultJson);
            StringBuilder page = new StringBuilder(FullTestComponentHelper.commonHTMLHeader(activity, "Notes", true));
            page.append("<script src='./js/utils.js'></script></head><body>");
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                // Each topic's index i gives its header and sections matching ids, such as
                // card-header-0 and card-sections-0, so the page script can pair them. Title and
                // content are inserted as they are, so the content's HTML is rendered.
                page.append("<div class='card notes-card'><div class='card-header notes-header justify-content-between' id='card-header-").append(i).append("'>")
                        .append("<span class='card-title'>").append(topic.optString("title")).append("</span><div class='chevron chevron-down'></div></div>")
                        .append("<div class='card-sections notes-sections hidden' id='card-sections-").append(i).append("'>")
                        .append(topic.optString("content")).append("</div></div>");
            }
            html = page.append("</body></html>").toString();
        } catch (JSONException e) {
            // If the text is not a JSON array of objects, html stays empty and an empty string is
            // returned.
            LoggerUtils.logException(e);
        }
        return html;
    }
}
