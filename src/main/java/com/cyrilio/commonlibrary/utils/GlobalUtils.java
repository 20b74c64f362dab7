package com.cyrilio.commonlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;

public class GlobalUtils {

    /**
     * True when the array holds the value as a number or as its text, e.g. [1, "2"] holds 1 and
     * 2. A null array holds nothing.
     */
    public static boolean containsValue(JSONArray array, int value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // Items are compared as trimmed text, so " 2 " holds 2, but 2.0 does not.
            if (String.valueOf(value).equals(array.optString(i).trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * [1, "2~0"] gives "1,2~0"; a null array gives "".
     */
    public static String jsonArrayToCommaSeparatedString(JSONArray array) {
        StringBuilder text = new StringBuilder();
        // The null check in the loop condition makes a null array give "".
        for (int i = 0; array != null && i < array.length(); i++) {
            if (i > 0) {
                text.append(",");
            }
            text.append(array.optString(i));
        }
        return text.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
