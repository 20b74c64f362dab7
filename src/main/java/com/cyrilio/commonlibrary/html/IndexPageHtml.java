/*
 * Fetches a per-path JSON list of sections and turns it into one complete HTML page with the
 * current theme stylesheet and page scripts. The chain runs loadHTML, then prepareIndexPageHTML,
 * then loopSectionLevel, which renders every section with either loopNotesLevel or loopTestLevel.
 * The choice between those two depends on the static SConstants.CURRENT_TYPE_NOTES_EXAMS_DOWNLOAD,
 * read when the page is built. Test cards also read progress percentages from shared preferences,
 * under keys from TestUtils.getPercentageKeyForIndex, and show them as progress rings and
 * per-language attributes. Missing optional fields fall back to defaults through the getXSafely
 * helpers, but a missing required section field aborts the whole page.
 */
package com.cyrilio.commonlibrary.html;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.KConstants;
import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.helper.ComponentHelper;
import com.cyrilio.commonlibrary.utils.FileUtils;
import com.cyrilio.commonlibrary.utils.LoggerUtils;
import com.cyrilio.commonlibrary.utils.SharedPrefsUtil;
import com.cyrilio.commonlibrary.utils.TestUtils;
import com.cyrilio.commonlibrary.utils.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the index page as one HTML string from a per-path index.json; its text values are
 * HTML-encoded where they go into the markup.
 */
public class IndexPageHtml {

    /**
     * Used only as the log tag for debug-only messages.
     */
    private static String TAG = "IndexPageHtml";

    /**
     * Returns the offline HTML when the fetch reports no connection, and returns an empty string
     * when the fetched text is not a valid JSON array. The path is joined straight onto the base
     * and onto "index.json", so it must end with a separator: for example "maths/" gives a remote
     * ".../maths/index.json" and a local name "maths/index.json".
     */
    public static String loadHTML(String path, AppCompatActivity appCompatActivity) {
        String html = "";
        try {
            String url = "https://content.example/cde/"+path+"index.json";
            if(SConstants.isDebug) Log.e(TAG, "Path used for download "+url);
            // The helper receives the remote URL, the local file name and the retention in days,
            // and returns either the JSON text or a fixed offline message.
            String resultJson = FileUtils.checkAndUpdateZipFile(url, path+"index.json", SConstants.RETENTION_DAYS, appCompatActivity);
            // Only this exact offline text is detected. Any other non-JSON result reaches the
            // parser, throws, and ends as an empty page.
            if(resultJson.equals("Oops! Try Again after connecting to Internet")){
                return ComponentHelper.noNetWorkAvailableMessage(appCompatActivity);
            }
            // The top level must be an array. An object here throws JSONException and leads to the
            // empty-string result.
            JSONArray indexJsonArray = new JSONArray(resultJson);
            html = prepareIndexPageHTML(indexJsonArray, appCompatActivity);
        }catch (JSONException e){
            LoggerUtils.logException(e);
        }
        return html;
    }

    /**
     * Emits the head, the section markup and the closing tags. Every asset path is relative, so
     * the page's base location must contain themes, font-awesome and js folders.
     */
    private static String prepareIndexPageHTML(JSONArray indexJsonArray , AppCompatActivity appCompatActivity) throws JSONException {
        StringBuilder html = new StringBuilder();
        // The theme name from ThemeUtils becomes the stylesheet file name: a theme called "dark"
        // loads ./themes/dark.css.
        String theme = "<link id='theme-link' rel='stylesheet' href='./themes/"+ThemeUtils.getHTMLTheme(appCompatActivity)+".css'>";
        html.append("<html><head><meta charset='UTF-8'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<title>Index Page</title>");

        // The icon font is linked before the theme, so theme rules come later and win when their
        // selectors are equally specific.
        html.append("<link id='theme-link' rel='stylesheet' href='./font-awesome/css/all.min.css'>");
        html.append(theme);
        html.append("<script src='./js/utils.js'></script>" +
                "<script src='./js/indexpage.js'></script>");
        html.append("</head><body>");

        html.append(loopSectionLevel(indexJsonArray, appCompatActivity));

        html.append("</body></html>");

        return html.toString();
    }

    /**
     * Each section object must have "sectiontitle" and "testlist". If either is absent, getString
     * or getJSONArray throws and no page is produced. The loop index i is passed down and becomes
     * the first part of each card id.
     */
    public static String loopSectionLevel(JSONArray indexJsonArray ,AppCompatActivity appCompatActivity) throws JSONException {
        StringBuilder html = new StringBuilder();

        for(int i=0;i<indexJsonArray.length();i++){

            JSONObject indexObject = indexJsonArray.getJSONObject(i);

            String sectiontitle = indexObject.getString("sectiontitle");
            // Sections show their title unless "showtitle" is present and false.
            boolean showtitle = indexObject.has("showtitle") ? indexObject.getBoolean("showtitle") : true;
            html.append("<div class='index-category columns'>");
            if(showtitle){
                html.append("<div class='index-category-title'><span class='fa-solid fa-file-lines'></span>");
                // The section title is HTML-encoded before it goes into the markup.
                html.append(TextUtils.htmlEncode(sectiontitle)).append("</div>");
            }
            JSONArray testListJsonArray = indexObject.getJSONArray("testlist");
            // The mode applies to every section in this call: "notes" and "link" both give notes
            // cards, and any other value gives test cards.
            if(SConstants.CURRENT_TYPE_NOTES_EXAMS_DOWNLOAD.equals("notes") || SConstants.CURRENT_TYPE_NOTES_EXAMS_DOWNLOAD.equals("link") ){
                html.append(loopNotesLevel(i, testListJsonArray, sectiontitle, appCompatActivity));
            } else {
                html.append(loopTestLevel(i, testListJsonArray, sectiontitle, appCompatActivity));
            }
            html.append("</div>");
        }

        return html.toString();
    }

    /**
     * Renders each entry as a single clickable notes card whose data attributes carry title, path,
     * file and type. A missing or JSON-null "testtitle" becomes "No Title", a missing or null
     * "total" becomes 0, and the other fields become empty.
     */
    private static String loopNotesLevel(int i, JSONArray testListJSONArray, String sectiontitle, AppCompatActivity appCompatActivity) throws  JSONException{

        StringBuilder html = new StringBuilder();

        for (int j = 0; j < testListJSONArray.length(); j++) {

            JSONObject testObject = testListJSONArray.getJSONObject(j);
            String testtitle = testObject.has("testtitle") && !testObject.isNull("testtitle") ? testObject.getString("testtitle"):"No Title";
            String cdepath = testObject.has("cdepath") && !testObject.isNull("cdepath") ? testObject.getString("cdepath"):"";
            String uid = testObject.has("uid") && !testObject.isNull("uid") ? testObject.getString("uid"):"";
            // A total of 0 (also the default) hides the Topics legend further down.
            int totalQuestions = testObject.has("total") && !testObject.isNull("total") ? testObject.getInt("total"):0;


            String type = testObject.has("type") && !testObject.isNull("type") ? testObject.getString("type"):"";
            // Because a string comes before them, i and j are concatenated as text, not added:
            // section 2, entry 3 gives id card-header-23.
            html.append("<div class='card index-card'>" +
                    "<div class='card-header index-header justify-content-between' datatype='notes' id='card-header-" + i + j + "'  data-title='"
                    + TextUtils.htmlEncode(testtitle) + "' data-path='" + TextUtils.htmlEncode(cdepath) + "' data-file='" + TextUtils.htmlEncode(uid) + "' data-type='"+TextUtils.htmlEncode(type)+"'>" +
                    "<div class='d-flex-center'>");

            // The icon follows "type": "pdf" shows a PDF icon, "youtubeid" shows a video
            // thumbnail, and every other value, including empty, shows a book.
            if(type.equals("pdf")) {
                html.append("<div class='indexlogo'><i class='fa-regular fa-file-pdf'></i></div>");
            } else if(type.equals("youtubeid")) {
                // For this type the uid is placed in the thumbnail image path, HTML-encoded.
                html.append("<div class='indexlogo'><img src='https://img.youtube.com/vi/"+TextUtils.htmlEncode(uid)+"/hqdefault.jpg' alt='Thumbnail' style='width: 150px; height: auto; margin-right: 2px;'></div>");
            } else {
                html.append("<div class='indexlogo'><i class='fa-solid fa-book'></i></div>");
            }

            html.append("<div class='c-flex'>" +
                    "<span class='card-title'>"+TextUtils.htmlEncode(testtitle)+" </span>");
            // Only positive totals are shown.
            if(totalQuestions>0) {
                html.append("<span class='card-legends'><i>Topics:</i> "+totalQuestions+" </span>");
            }
            html.append("</div>" +
                    "</div>" +
                    "<div class='chevron chevron-right'></div>" +
                    "</div>" +
                    "</div>");

        }

        return html.toString();
    }

    /**
     * Renders each test as a collapsible card. The header shows the title, the question count and
     * the language names. A hidden block holds the language chooser (only when there is more than
     * one language), the learn and full actions with stored progress, the history action and,
     * optionally, a video-solutions action. Defaults for missing fields come from the getXSafely
     * helpers.
     */
    private static String loopTestLevel(int i, JSONArray testListJSONArray, String sectiontitle, AppCompatActivity appCompatActivity) throws  JSONException{
        StringBuilder html = new StringBuilder();

        for (int j = 0; j < testListJSONArray.length(); j++) {

            JSONObject testObject = testListJSONArray.getJSONObject(j);
            String testtitle = getStringSafely(testObject, "testtitle", "No Title");
            String cdepath = getStringSafely(testObject, "cdepath", "");
            String uid = getStringSafely(testObject, "uid", "");
            String type = getStringSafely(testObject, "type", "");
            int totalQuestions = getIntSafely(testObject, "total", 0);
            // An absent "lang_list" becomes an empty array, so the legend, the chooser and the
            // prog-* attributes all render nothing.
            JSONArray lang_listJSONArray = getJSONArraySafely(testObject, "lang_list");

            // The hidden sections block uses the same i+j id suffix as its header, for example
            // card-header-23 and card-sections-23.
            html.append("<div class='card index-card'>" +
                    "<div class='card-header index-header justify-content-between' id='card-header-" + i + j + "'>" +
                    "<div class='d-flex-center'>" +
                    "<div class='indexlogo'><i class='fa-solid fa-pencil'></i></div>" +
                    "<div class='c-flex'>" +
                    "<span class='card-title'>"+TextUtils.htmlEncode(testtitle)+" </span>" +
                    "<span class='card-legends'> <i>Questions:</i> "+totalQuestions+" "+loopLangForLegend(lang_listJSONArray)+"</span>" +
                    "</div>" +
                    "</div>" +
                    "<div class='chevron chevron-down'></div>" +
                    "</div>" +
                    "<div class='card-sections index-sections hidden' id='card-sections-" + i + j + "'>" +
                    languageList(lang_listJSONArray) +
                    "<div class='card-section index-section' action-type='learn' "+" data-title='" + TextUtils.htmlEncode(testtitle) + "' data-path='" + TextUtils.htmlEncode(cdepath) + "' data-file='" + TextUtils.htmlEncode(uid) + "' data-type='"+TextUtils.htmlEncode(type)+"'"+ languageListForProgress(appCompatActivity, lang_listJSONArray , uid, "learn") +">" +
                    "<div class='d-flex-center justify-content-between' href=''>" +
                    "<span class='d-flex-center'>"+progressBar(appCompatActivity,uid,"learn")+" Start Learn Test</span>" +
                    "<span class='chevron chevron-right'></span>" +
                    "</div>" +
                    "</div>" +

                    "<div class='card-section index-section' action-type='full'"+" data-title='" + TextUtils.htmlEncode(testtitle) + "'data-path='" + TextUtils.htmlEncode(cdepath) + "'data-file='" + TextUtils.htmlEncode(uid) + "'data-type='"+TextUtils.htmlEncode(type)+"'"+ languageListForProgress(appCompatActivity, lang_listJSONArray , uid, "full") +">" +
                    "<div class='d-flex-center justify-content-between' href=''>" +
                    "<span class='d-flex-center'>"+progressBar(appCompatActivity,uid,"full")+" Start Full Test</span>" +
                    "<span class='chevron chevron-right'></span>" +
                    "</div>" +
                    "</div>" +
                    previousTests(testObject) +
                    checkForYoutubeIds(testObject)+
                    "</div>" +
                    "</div>");

        }

        return html.toString();
    }

    /**
     * Returns an empty string unless "youtubeids" yields a non-empty id. In that case it returns
     * one action section with the id in a youtubeid attribute.
     */
    public static String checkForYoutubeIds(JSONObject testObject) throws JSONException{

        String youtubeIdsLine = getStringSafely(testObject, "youtubeids", "");
        String youtubeId = "";
        // The helper turns an absent or JSON-null value into "", so this block only runs for real
        // text.
        if(youtubeIdsLine!=null && !youtubeIdsLine.equals("")){
            youtubeId = extractYouTubeId(youtubeIdsLine);
        }

        StringBuilder html = new StringBuilder();
        if(youtubeId!=null && !youtubeId.equals("")) {
            html.append("<div class='card-section index-section' action-type='youtube' ")
                    .append(" youtubeid ='"+TextUtils.htmlEncode(youtubeId)+"'")
                    .append(" >");
            html.append("<div class='d-flex-center justify-content-between'><span class='d-flex-center'><div class='indexyoutube'><i class='fa-brands fa-youtube'></i></div><span>")
                    .append("Video Solutions").append("</span></span><span class='chevron chevron-right'></span></div></div>");
        } else {
            return "";
        }
        return html.toString();
    }

    /**
     * Returns the text before the first '~', but only when that '~' is past the first character.
     * "abc~def" gives "abc", while "~abc" (index 0) and "abc" with no tilde (index -1) both give
     * "".
     */
    public static String extractYouTubeId(String youtubeIdsLine) {

        int tildeIndex = youtubeIdsLine.indexOf('~');
        if (tildeIndex > 0) {
            return youtubeIdsLine.substring(0, tildeIndex);
        } else {
            return "";
        }
    }

    /**
     * An absent key or an explicit JSON null both give the default. A present value of the wrong
     * kind still goes to getString.
     */
    private static String getStringSafely(JSONObject obj, String key, String defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getString(key) : defaultValue;
    }

    /**
     * A present value that cannot be read as a number makes getInt throw JSONException, which
     * stops the page build.
     */
    private static int getIntSafely(JSONObject obj, String key, int defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getInt(key) : defaultValue;
    }

    /**
     * Returns a new empty array when the key is absent or null, so callers can loop over it
     * without a null check.
     */
    private static JSONArray getJSONArraySafely(JSONObject obj, String key) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getJSONArray(key) : new JSONArray();
    }

    /**
     * Missing fields take the same defaults as in loopTestLevel.
     */
    private static String previousTests(JSONObject testObject) throws JSONException{

        // Carries the same four encoded data attributes as the learn and full actions, but under
        // action-type 'history'.
        StringBuilder html = new StringBuilder();
        html.append("<div class='card-section index-section' action-type='history' ");
        html.append(" data-title='"+TextUtils.htmlEncode(getStringSafely(testObject, "testtitle", "No Title"))+"'");
        html.append(" data-path='"+TextUtils.htmlEncode(getStringSafely(testObject, "cdepath", ""))+"'");
        html.append(" data-file='"+TextUtils.htmlEncode(getStringSafely(testObject, "uid", ""))+"'");
        html.append(" data-type='"+TextUtils.htmlEncode(getStringSafely(testObject, "type", ""))+"'");
        html.append(" >");
        html.append("<div class='d-flex-center justify-content-between'><span class='d-flex-center'><div class='indexlogo2'><i class='fa-solid fa-clock-rotate-left'></i></div><span>")
                .append("Previous Attempts").append("</span></span><span class='chevron chevron-right'></span></div></div>");
        return html.toString();
    }


    /**
     * Renders a select only for two or more languages. Each option value is the encoded language
     * code, and the visible text is that code looked up in KConstants.langkeys.
     */
    private static String languageList(JSONArray lang_listJSONArray) throws JSONException{
        StringBuilder html = new StringBuilder();
        if(lang_listJSONArray != null && lang_listJSONArray.length()>1) {

            html.append("<div class='card-section index-section' action-type='language' ><div class='d-flex-center'><div class='indexlogo2'><i class='fa-solid fa-globe'></i></div>")
                    .append("<span> Choose Language : </span><select class='langlist'>");

            for(int i=0; i<lang_listJSONArray.length(); i++){
                String lang = lang_listJSONArray.getString(i);
                html.append("<option value='"+TextUtils.htmlEncode(lang)+"'>"+ KConstants.langkeys.get(lang)+"</option>");
            }

            html.append("</select></div></div>");
        }

        return html.toString();
    }

    /**
     * For two or more languages, adds one prog-<lang> attribute for each language whose progress
     * key exists. For example, a stored "40" for "en" gives prog-en='40'. Languages with no stored
     * value are left out. A JSONException is caught here, so attributes already built are kept.
     */
    private static String languageListForProgress(AppCompatActivity appCompatActivity,JSONArray lang_listJSONArray, String uid, String clickAction) {
        StringBuilder html = new StringBuilder();
        if (lang_listJSONArray != null && lang_listJSONArray.length() >= 2) {
            try {
                for (int i = 0; i < lang_listJSONArray.length(); i++) {
                    String lang = lang_listJSONArray.getString(i);
                    String percentageKeyForIndex = TestUtils.getPercentageKeyForIndex(uid, clickAction, lang);
                    if (SharedPrefsUtil.containsKey(appCompatActivity, percentageKeyForIndex)) {
                        html.append(" prog-"+ lang +"='"+SharedPrefsUtil.getString(appCompatActivity, percentageKeyForIndex, "0")+"' ");
                    }
                }
            } catch (JSONException e) {
                LoggerUtils.logException(e);
            }
        }

        return html.toString();
    }

    /**
     * Uses the progress key with an empty language and falls back to "0". The value is used twice:
     * a stored "75" gives style '--percentage:75' and the text "75%".
     */
    private static String progressBar(AppCompatActivity appCompatActivity, String uid, String action) throws  JSONException{

        StringBuilder html = new StringBuilder();
        String percentageKeyForIndex = TestUtils.getPercentageKeyForIndex(uid, action, "");
        String percentage = SharedPrefsUtil.containsKey(appCompatActivity, percentageKeyForIndex) ? SharedPrefsUtil.getString(appCompatActivity, percentageKeyForIndex, "0") : "0";
        html.append("<div class='progress-chart' style='--percentage:"+percentage+"' >").append("<span class='progress-percentage' id='progress-text'>"+percentage+"%"+"</span>").append("</div>");


        return html.toString();
    }

    /**
     * For two or more languages, produces ", <i></i> " followed by the comma-separated language
     * names. ["en","hi"] gives the marker, then the name for en, ", ", then the name for hi.
     */
    private static String loopLangForLegend(JSONArray lang_listJSONArray) throws JSONException {
        StringBuilder html = new StringBuilder();
        if(lang_listJSONArray != null && lang_listJSONArray.length()>1) {
            html.append(", <i></i> ");
            for(int i=0; i<lang_listJSONArray.length(); i++){
                String lang = lang_listJSONArray.getString(i);
                if(i!=0) {
                    html.append(", ");
                }
                html.append(KConstants.langkeys.get(lang));
            }
        }
        return html.toString();
    }


}
