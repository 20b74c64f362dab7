/*
 * Builds the menu page from menu.json under the app home path, which is fetched with a plain file
 * check rather than the zip variant used for the content pages. Each top-level item becomes a
 * card: a header carrying its type and link, plus a hidden block of submenu sections. The parent's
 * "type" decides how each submenu entry is laid out, and the chevron shows whether there is
 * anything to expand. Parse failures in the top-level fields give an empty page through loadHTML.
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

public class MenuPageHtml {

    private static String TAG = "MenuPageHtml";

    /**
     * The remote path includes app_home_path, but the local cache name is always "menu.json".
     */
    public static String loadHTML(AppCompatActivity appCompatActivity) {
        String html = "";
        try {
            String resultJson = FileUtils.checkAndUpdateFile("https://content.example/cde/"+SConstants.app_home_path+"menu.json", "menu.json", SConstants.RETENTION_DAYS, appCompatActivity);
            if(resultJson.equals("Oops! Try Again after connecting to Internet")){
                return ComponentHelper.noNetWorkAvailableMessage(appCompatActivity);
            }
            JSONArray menuJsonArray = new JSONArray(resultJson);
            html = prepareMenuPageHTML(menuJsonArray, appCompatActivity);
        }catch (JSONException e){
            LoggerUtils.logException(e);
        }
        return html;
    }

    /**
     * Uses the same head layout as the index page but loads menupage.js.
     */
    private static String prepareMenuPageHTML(JSONArray menuJsonArray, AppCompatActivity appCompatActivity) throws JSONException {

        StringBuilder html = new StringBuilder();
        String theme = "<link id='theme-link' rel='stylesheet' href='./themes/"+ThemeUtils.getHTMLTheme(appCompatActivity)+".css'>";
        html.append("<html><head><meta charset='UTF-8'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<title>Menu Page</title>");

        html.append("<link id='theme-link' rel='stylesheet' href='./font-awesome/css/all.min.css'>");
        html.append(theme);
        html.append("<script src='./js/utils.js'></script>" +
                "<script src='./js/menupage.js'></script>");

        html.append("</head><body>");

        html.append(prepareMenuData(menuJsonArray));


        html.append("</body></html>");

        return html.toString();
    }

    // Function to prepare menu data
    private static String prepareMenuData(JSONArray menuJsonArray) throws JSONException {
        // "icon", "title", "type" and "link" are required on every item. A missing one throws and
        // the whole menu becomes an empty string.
        StringBuilder html = new StringBuilder();

        html.append("<div class='slider-menu' id='slider-menu'>");

        // Iterate through each menu item in the JSONArray
        for (int i = 0; i < menuJsonArray.length(); i++) {
            JSONObject menuItem = menuJsonArray.getJSONObject(i);

            String icon = menuItem.getString("icon");
            String menuTitle = menuItem.getString("title");
            String type = menuItem.getString("type");
            String link = menuItem.getString("link");

            // optJSONArray gives null when "submenu" is absent or is not an array, and both later
            // helpers accept that null.
            JSONArray submenuJsonArray = menuItem.optJSONArray("submenu");
            String showChevron = chevronStyle(submenuJsonArray);
            String subMenuHtml = loopSubMenus(type,submenuJsonArray);

            // The index i is used twice, so the header and its sections share a suffix: item 0
            // gives card-header-0 and menu-card-sections-0.
            String cardHtml = String.format(
                    "<div class='menu-card'>" +
                            "<div class='menu-card-header justify-content-between' data-type='%s' data-url='%s'  id='card-header-%d'>" +
                            "<span class='d-flex-center'><i class='menulogo %s'></i><span>%s</span></span>" +
                            "%s" +
                            "</div>" +
                            "<div class='menu-card-sections hidden' id='menu-card-sections-%d'>" +
                            "%s" +
                            "</div>" +
                            "</div>",
                    type, link, i, icon, menuTitle, showChevron, i, subMenuHtml);
            html.append(cardHtml);
        }

        html.append("</div>");

        return html.toString();
    }

    /**
     * A down chevron marks an item with at least one submenu entry. Null or empty gives a right
     * chevron.
     */
    private static String chevronStyle(JSONArray submenuJsonArray) {
        return (submenuJsonArray == null || submenuJsonArray.length() == 0) ?
                "<div class='chevron chevron-right'></div>" : "<div class='chevron chevron-down'></div>";
    }

    /**
     * Missing submenu fields become "" through optString. The switch has no default, so a parent
     * type other than links, grid, text or list renders an empty string for each entry.
     */
    private static String loopSubMenus(String type, JSONArray submenuJsonArray) throws JSONException {
        if (submenuJsonArray == null) {
            return "";
        }

        StringBuilder subMenuHtml = new StringBuilder();

        for (int j = 0; j < submenuJsonArray.length(); j++) {
            JSONObject submenuItem = submenuJsonArray.getJSONObject(j);
            String submenuIcon = submenuItem.optString("icon", "");
            String submenuTitle = submenuItem.optString("title", "");
            String submenuLink = submenuItem.optString("link", "");
            String submenuColor = submenuItem.optString("color", "");

            String subMenuCardHtml = "";

            switch (type) {
                case "links":
                    // The link appears both as data-link and as the argument of the inline
                    // openShareLink call.
                    subMenuCardHtml = "<div class='menu-card-section default-selection' " +
                                    " data-link='"+submenuLink+"'" +
                                    " onclick='openShareLink(\"" + submenuLink + " \")' " +
                                    ">" +
                                    "<div class='d-flex-center justify-content-between'>" +
                                    "<span class='d-flex-center'>" +
                                    "<div class='menulogo1'><i class='" + submenuIcon + "'></i></div>" +
                                    "<div>" + submenuTitle + "</div>" +
                                    "</span><span class='chevron chevron-right'></span></div></div>";
                    break;

                case "grid":
                    // The entry's "color" becomes the inline background colour of the swatch.
                    subMenuCardHtml = "<div class='menu-card-section theme-selection'" +
                            " data-link='"+submenuLink+"'" +
                            ">" +
                            "<div class='d-flex-center justify-content-between'>" +
                            "<span class='d-flex-center'><div class='menulogo1 themecolors' " +
                            "style='color:white;background-color:" + submenuColor + "'>" +
                            " </div><div>"+submenuTitle+"</div></span><span class='chevron chevron-right'></span></div></div>";
                    break;

                case "text":
                    // Text entries show only the title, with no icon or chevron.
                    subMenuCardHtml = String.format(
                            "<div class='menu-card-section'><span class='d-flex-center'><div>%s</div></span></div>",
                            submenuTitle);
                    break;

                case "list":
                    // The icon value is used as the class of an inner span.
                    subMenuCardHtml = String.format(
                            "<div class='menu-card-section'>" +
                                    "<div class='d-flex-center justify-content-between'>" +
                                    "<span class='d-flex-center'><div class='menulogo1'> <span class='%s'></span></div><div>%s</div></span>" +
                                    "<span class='chevron chevron-right'></span></div></div>",
                            submenuIcon, submenuTitle);
                    break;
            }

            subMenuHtml.append(subMenuCardHtml);
        }

        return subMenuHtml.toString();
    }


}
