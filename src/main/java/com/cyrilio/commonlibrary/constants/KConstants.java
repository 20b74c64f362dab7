package com.cyrilio.commonlibrary.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by two-letter code; a code missing here has no entry, so get returns null.
 */
public class KConstants {
    // language code of a test file -> the name shown in the language list
    public static final Map<String, String> langkeys = new HashMap<>();

    static {
        langkeys.put("en", "English");
        langkeys.put("lg", "Luganda");
        langkeys.put("sw", "Swahili");
        langkeys.put("fr", "French");
        langkeys.put("hi", "Hindi");
    }
}
