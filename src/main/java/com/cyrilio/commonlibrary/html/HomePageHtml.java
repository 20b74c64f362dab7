/*
 * Builds the home page HTML from a downloaded JSON array of categories, where each category holds
 * subjects and each subject holds chapters. loadHTML fetches home.json, and prepareHomePageHTML
 * wraps the body in a head carrying the current theme stylesheet and the page scripts. Three
 * nested loops then emit category blocks, collapsible subject cards and chapter rows. Each chapter
 * row carries its path, save key, type and common flag as attributes that the page script can
 * read.
 */
package com.cyrilio.commonlibrary.html;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.utils.FileUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageHtml {
    private static String TAG = "HomePageHtml";

    /**
     * The fetched text must be a JSON array at its root. A parse failure is logged and leaves an
     * empty string, and the offline message yields the no-network page.
     */
    public static String loadHTML(AppCompatActivity activity) {
        String htmlData = "";
        try {
            String jsonstr = FileUtils.checkAndUpdateFile("https://content.example/cde/" + SConstants.app_home_path + "home.json", "home.json", SConstants.RETENTION_DAYS, activity);
            if (jsonstr.equals("Oops! Try Again after connecting to Internet")) {
                htmlData = ComponentHelper.noNetWorkAvailableMessage(activity);
            } else {
                JSONArray jsonstrfile = new JSONArray(jsonstr);
                htmlData = prepareHomePageHTML(jsonstrfile, activity);
            }
        } catch (JSONException e) {
            LoggerUtils.logException(e);
        }
        return htmlData;
    }

    private static String prepareHomePageHTML(JSONArray jsonstrfile, AppCompatActivity activity) throws JSONException {
        // The theme name becomes the stylesheet file name, so a theme named "dark" loads
        // ./themes/dark.css.
        String theme = ThemeUtils.getHTMLTheme(activity);
        String themeLink = "<link id='theme-link' rel='stylesheet' href='./themes/" + theme + ".css'>";
        return "<html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Home Page</title><link id='theme-link' rel='stylesheet' href='./font-awesome/css/all.min.css'>" + themeLink + "<script src='./js/utils.js'></script><script src='./js/homepage.js'></script></head><body> <div class='home-content'>" + prepareHomePageData(jsonstrfile) + "</div></body></html>";
    }

    private static String prepareHomePageData(JSONArray jsonArray) throws JSONException {
        return loopCategoryLevel(jsonArray);
    }

    /**
     * Missing titles render as empty text. The category logo is used as a span's CSS class, and
     * only when it is non-empty. The category index is passed down so that subject ids include it.
     */
    private static String loopCategoryLevel(JSONArray jsonArray) throws JSONException {
        StringBuilder categoryDom = new StringBuilder();
        for (int categorykey = 0; categorykey < jsonArray.length(); categorykey++) {
            JSONObject categoryObject = jsonArray.getJSONObject(categorykey);
            String categoryTitle = categoryObject.optString("categorytitle", "");
            JSONArray subjectsArray = categoryObject.optJSONArray("subjects");
            String logo = categoryObject.optString("elogo", "");

            categoryDom.append("<div class='home-category columns'>");
            categoryDom.append("<div class='home-category-title'>");
            if (logo != null && !logo.equals(""))
                categoryDom.append(" <span class='" + logo + "'></span>");
            categoryDom.append(categoryTitle);
            categoryDom.append("</div>");
            categoryDom.append(loopSubjectLevel(categorykey, subjectsArray));
            categoryDom.append("</div>");
        }
        return categoryDom.toString();
    }

    /**
     * A category without a subjects array still shows its title block but contains no cards.
     */
    private static String loopSubjectLevel(int categorykey, JSONArray subjectsArray) throws JSONException {
        if (subjectsArray == null) {
            return "";
        }

        StringBuilder subjectDom = new StringBuilder();
        for (int subjectkey = 0; subjectkey < subjectsArray.length(); subjectkey++) {
            JSONObject subjectObject = subjectsArray.getJSONObject(subjectkey);
            String subjectlogo = subjectObject.optString("slogo", "");
            String subjectTitle = subjectObject.optString("subjecttitle", "");
            JSONArray chaptersArray = subjectObject.optJSONArray("chapters");
            // expand defaults to false, so a subject's section starts hidden unless the JSON sets
            // it to true.
            boolean expand = subjectObject.optBoolean("expand");

            subjectDom.append("<div class='card home-card'>");
            // The id joins the category and subject indices directly, so category 2, subject 3
            // gives card-header-23. The sections div below uses the same suffix.
            subjectDom.append("<div class='card-header home-header justify-content-between' id='card-header-" + categorykey + subjectkey  + "'>");
            subjectDom.append("<div class='d-flex-center'><div class='homelogo " + subjectlogo + "'></div><div class='c-flex'><span class='card-title'>" + subjectTitle + "</span></div></div>");
            subjectDom.append("<div class='chevron chevron-down'></div>");
            subjectDom.append("</div>");
            if (expand)
                subjectDom.append("<div class='card-sections home-sections visible' id='card-sections-" + categorykey + subjectkey  + "'>");
            else
                subjectDom.append("<div class='card-sections home-sections hidden' id='card-sections-" + categorykey + subjectkey  + "'>");
            subjectDom.append(loopChapters(chaptersArray));
            subjectDom.append("</div></div>");
        }
        return subjectDom.toString();
    }

    /**
     * A null or empty chapters array returns "", which leaves the subject's sections div empty.
     * optString without a default yields "" for missing keys, and optBoolean yields false.
     */
    private static String loopChapters(JSONArray chaptersArray) throws JSONException {

        if (chaptersArray == null || chaptersArray.length() == 0) {
            return "";
        }

        StringBuilder chapterDom = new StringBuilder();
        for (int chapterkey = 0; chapterkey < chaptersArray.length(); chapterkey++) {
            JSONObject chapterObject = chaptersArray.getJSONObject(chapterkey);
            String pathtofile = chapterObject.optString("chapterpath");
            String clogo = chapterObject.optString("clogo");
            String chapterTitle = chapterObject.optString("chaptertitle");
            String savekey = chapterObject.optString("savekey");
            String datatype = chapterObject.optString("datatype");
            boolean iscommon = chapterObject.optBoolean("common");

            // Each value is inserted raw between single quotes as an attribute. The title appears
            // both as data-title and as the visible row text.
            chapterDom.append("<div class='card-section home-section' ");
            chapterDom.append("data-title='" + chapterTitle + "'");
            chapterDom.append("data-path='" + pathtofile + "'");
            chapterDom.append("data-savekey='" + savekey + "'");
            chapterDom.append("data-type='" + datatype + "'");
            chapterDom.append("iscommon='" + iscommon + "'");
            chapterDom.append("><div class='d-flex-center justify-content-between'><span class='d-flex-center'><div class='homelogo2'><i class='" + clogo + "'></i> </div><div>" + chapterTitle + "</div></span><span class='chevron chevron-right'></span></div></div>");
        }
        return chapterDom.toString();
    }
}
