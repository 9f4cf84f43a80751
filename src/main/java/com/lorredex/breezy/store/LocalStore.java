/*
 * Wraps Android SharedPreferences in static typed put and get helpers, keyed by the constants
 * below. Each write opens an editor through getEditor, puts one value and calls apply, which
 * updates memory at once and writes to disk in the background. Each read goes through
 * getSharedPreferences and returns the caller's default when there is no store. A null file name
 * in any overload falls back to the LorreDex file. The JSON helpers return raw strings with an
 * empty-array or empty-object default for callers to parse.
 */
package com.lorredex.breezy.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Functions for interacting with shared preferences
 */
public class LocalStore {

    /**
     * Used whenever no file name is given. It is the only file the String, long and remove helpers
     * touch.
     */
    public static final String PREFS_FILE_NAME = "LorreDex";

    /**
     * Keys are stored verbatim, so changing a key's string orphans any value already saved under
     * the old one.
     */
    public static final String KEY_CURRENT_USER_ID = "CurrentUserID";
    public static final String KEY_CURRENT_COMPANY_ID = "CurrentCompanyID";
    public static final String KEY_CURRENT_ACCESS_TOKEN = "CurrentAccessToken";
    public static final String KEY_CURRENT_USER_JSON = "CurrentUserJSON";
    public static final String KEY_COMPANY_NAME = "CompanyName";

    public static final String KEY_COMPANIES_OBJECT_VERSION = "companiesObjectVersion";
    public static final String KEY_PIPELINES = "CompanyPipelines";
    public static final String KEY_PIPELINE = "Pipeline";
    public static final String KEY_LAST_CACHE_REFRESH = "lastCacheRefresh";
    public static final String KEY_TEMPLATES = "Templates";

    // Deprecated keys
    @Deprecated
    public static final String KEY_COMPANY = "Company";
    @Deprecated
    public static final String KEY_COMPANIES = "Companies";
    @Deprecated
    public static final String KEY_AUTH_USER = "AuthUser";
    @Deprecated
    public static final String KEY_QUESTIONNAIRES = "Questionnaires";

    /**
     * Passes a null file name, which getEditor turns into the default file.
     */
    public static void putPref(Context context, String key, boolean value) {
        putPref(context, null, key, value);
    }


    /**
     * With a null context getEditor returns null, and the write is dropped without an error.
     */
    public static void putPref(Context context, String fileName, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * String and long values always go to the default LorreDex file; only the boolean and int
     * overloads take a file name.
     */
    public static void putPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Goes through the file-name overload with null, so it writes the default file.
     */
    public static void putPref(Context context, String key, int value) {
        putPref(context, null, key, value);
    }

    public static void putPref(Context context, String fileName, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Read this back with the long getPref or getPrefLong: SharedPreferences throws
     * ClassCastException when a key is read as a different type than it was stored.
     */
    public static void putPref(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Returns defaultValue when context is null or the key is absent from the default file.
     */
    public static boolean getPref(Context context, String key, boolean defaultValue) {
        return getPref(context, null, key, defaultValue);
    }

    public static boolean getPref(Context context, String fileName, String key, boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context, fileName);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Unlike the boolean and int reads, this one has no file-name overload and always reads the
     * default file.
     */
    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static int getPref(Context context, String key, int defaultValue) {
        return getPref(context, null, key, defaultValue);
    }

    public static int getPref(Context context, String fileName, String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context, fileName);
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static long getPref(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null when the key is absent or context is null. The cast makes the String overload
     * explicit.
     */
    public static String getPrefString(Context context, String key) {
        return getPref(context, key, (String)null);
    }

    /**
     * Defaults to "[]", so a caller can parse the result as an empty JSON array without a null
     * check.
     */
    public static String getPrefJSONArray(Context context, String key) {
        return getPref(context, key, "[]");
    }

    /**
     * Defaults to "{}", so the result always parses as a JSON object when nothing is stored.
     */
    public static String getPrefJSONObj(Context context, String key) {
        return getPref(context, key, "{}");
    }

    /**
     * The 0l literal selects the long overload; a plain 0 would bind to the int one. Returns 0
     * when the key is absent or context is null.
     */
    public static long getPrefLong(Context context, String key) { return getPref(context, key, 0l); }

    /**
     * Removes only from the default file. Keys written to a named file through the boolean or int
     * overloads are not reached here.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return getSharedPreferences(context, PREFS_FILE_NAME);
    }

    /**
     * A null fileName selects the shared LorreDex file. With a null context there is no store at
     * all, so callers get null and must skip the write or fall back to their default.
     */
    private static SharedPreferences getSharedPreferences(Context context, String fileName) {
        if (fileName == null) fileName = PREFS_FILE_NAME;

        if (context != null) {
            // MODE_PRIVATE keeps the file private to this app. The platform caches the instance
            // for each name, so repeated lookups are cheap.
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
        return null;
    }
    private static SharedPreferences.Editor getEditor(Context context) {
        return getEditor(context, null);
    }

    private static SharedPreferences.Editor getEditor(Context context, String fileName) {
        if (fileName == null) fileName = PREFS_FILE_NAME;

        SharedPreferences prefs = getSharedPreferences(context, fileName);
        if (prefs != null) {
            // Each call gives a new editor. Its changes take effect only on apply, which every
            // writer calls right after its single put.
            return prefs.edit();
        }
        return null;
    }
}
