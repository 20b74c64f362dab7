package com.cyrilio.commonlibrary.history;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One finished full test: when it was submitted and the page's state then (answered, review,
 * validate, totalSeconds).
 */
public class ExamData {
    /**
     * Milliseconds since the epoch, as from System.currentTimeMillis.
     */
    private final long time;
    private final JSONObject details;

    public ExamData(long time, JSONObject details) {
        this.time = time;
        this.details = details;
    }

    public long getTime() {
        return time;
    }

    public JSONObject getDetails() {
        return details;
    }

    public String toJson() throws JSONException {
        // Stored as {"time", "details"}. fromJson reads the same two keys and throws JSONException
        // when either is missing.
        return new JSONObject().put("time", time).put("details", details).toString();
    }

    public static ExamData fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new ExamData(object.getLong("time"), object.getJSONObject("details"));
    }
}
