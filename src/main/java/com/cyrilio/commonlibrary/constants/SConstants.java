package com.cyrilio.commonlibrary.constants;

/**
 * The app's shared state: set by the activity and the page interfaces, read by the page builders
 * and TestUtils.
 */
public class SConstants {
    public static boolean isDebug = false;
    public static boolean isNigthMode = false;
    public static boolean isSearchAllowed = true;
    /**
     * True when saved progress exists for the opened test. openTest sets it, and showHistory and
     * every test reload clear it.
     */
    public static boolean RESUME_TEST_FLAG = false;
    // a downloaded copy younger than this many days is used without downloading again
    public static int RETENTION_DAYS = 7;
    public static int SI = 0;

    /**
     * Prefix of chapter paths that are not common to all apps. It is joined with no separator.
     */
    public static String app_home_path = "";
    public static char[] packer;
    public static char[] packerN;

    // HOME_SCREEN, INDEX_SCREEN or TESTS_SCREEN
    public static String CURRENT_SCREEN = "";
    public static String CURRENT_INDEX_TITLE = "";
    public static String CURRENT_SAVE_KEY = "";
    // the chapter's data-type: "notes", "link" or an exams chapter
    public static String CURRENT_TYPE_NOTES_EXAMS_DOWNLOAD = "";

    // "learn", "full" or "notes"
    public static String CURRENT_TEST_ACTION_TYPE = "";
    public static String CURRENT_TEST_TITLE = "";
    public static String CURRENT_TEST_PATH = "";
    public static String CURRENT_TEST_FILE_NAME = "";
    public static String CURRENT_TEST_DATA_TYPE = "";
    public static String CURRENT_TEST_LANGUAGE = "";
    /**
     * Percent text as the page hands it in, e.g. "0" after a restart. The same text is stored
     * under the test's percentage key.
     */
    public static String CURRENT_TEST_ATTEMPT_PERCENT = "";
    // "finished", "historical", "progress" or "" for a fresh test
    public static String CURRENT_FULL_TEST_STATUS = "";
    public static String HISTORY_TEST_KEY = "";
}
