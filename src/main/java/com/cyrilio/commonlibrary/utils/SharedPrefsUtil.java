/*
 * Wraps one private SharedPreferences file, opened by name from the given Context on every call,
 * with typed getters and setters plus helpers that store a JSONObject, a string map or an ExamData
 * map as one JSON string under a single key. Each write opens its own editor and ends with
 * apply(), so the change is visible to reads in this process at once and reaches disk
 * asynchronously. The JSON readers log parse failures instead of throwing: the object reader
 * returns null, and the map readers return whatever entries were read.
 */
package com.cyrilio.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrilio.commonlibrary.history.ExamData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SharedPrefsUtil {
    /**
     * Every method reads and writes this one file, so all callers share one key namespace and
     * clear() wipes all of them.
     */
    private static final String PREFS_NAME = "CYRILIO";

    public static boolean containsKey(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * The default comes back only when the key is absent; a key that holds another type makes
     * SharedPreferences throw ClassCastException, and the same holds for the other typed getters.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() returns nothing and reports no failure, so callers cannot tell whether the write
        // reached disk.
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the file, including the JSON strings written by the helpers below.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static void putJsonObject(Context context, String key, JSONObject jsonObject) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Stored as plain text, so getString on the same key returns the JSON string; a null
        // jsonObject throws NullPointerException here.
        editor.putString(key, jsonObject.toString());
        editor.apply();
    }

    public static JSONObject getJsonObject(Context context, String key) {
        // The null default tells a missing key apart from stored text.
        String jsonString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                // Malformed text is logged and falls through to null, so callers get null both for
                // a missing key and for corrupt data.
                LoggerUtils.logException(e);
            }
        }
        return null;
    }

    public static void putStringMap(Context context, String key, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        try {
            // Each entry becomes one property, e.g. {"a"->"1","b"->"2"} is stored as
            // {"a":"1","b":"2"}.
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // apply() runs only after every entry is added, so a failing entry leaves the old
            // stored value untouched rather than writing part of the map.
            editor.putString(key, jsonObject.toString());
            editor.apply();
        } catch (Exception e) {
            LoggerUtils.logException(e);
        }
    }

    public static Map<String, String> getStringMap(Context context, String key) {
        String jsonString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        // Created before parsing, so a missing key yields an empty map, never null.
        Map<String, String> map = new HashMap<>();
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, jsonObject.getString(k));
                }
            } catch (Exception e) {
                // A failure partway through keeps the entries read before it in the returned map.
                LoggerUtils.logException(e);
            }
        }
        return map;
    }

    public static void putExamDataMap(Context context, String key, Map<String, ExamData> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, ExamData> entry : map.entrySet()) {
                // Each value is serialized by its own toJson; a null value throws inside the try,
                // is logged, and nothing is stored.
                jsonObject.put(entry.getKey(), entry.getValue().toJson());
            }
            editor.putString(key, jsonObject.toString());
            editor.apply();
        } catch (Exception e) {
            LoggerUtils.logException(e);
        }
    }

    public static Map<String, ExamData> getExamDataMap(Context context, String key) {
        String jsonString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        Map<String, ExamData> map = new HashMap<>();
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Each nested value is read back as text and rebuilt by ExamData.fromJson, so
                    // the round trip relies on fromJson accepting what toJson produced.
                    map.put(k, ExamData.fromJson(jsonObject.getString(k)));
                }
            } catch (Exception e) {
                LoggerUtils.logException(e);
            }
        }
        return map;
    }
}
