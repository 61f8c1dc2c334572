/*
 * Stores and reads string values, string sets and a developer-logger flag in one named
 * SharedPreferences file, through static helpers that each open that file from the given Context.
 * No state is held in the class; every call reads from or writes to the preference file. Writes go
 * through commit(), which blocks until the change is saved. write and remove open the file with
 * MODE_MULTI_PROCESS, while the reads and string-set writes use MODE_PRIVATE, on the same file
 * name.
 */
package com.quadara.elnolin.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class SharedPref {

	private static final String PREFERENCE_NAME = "elnolin-sharepref";
	public static final String PREF_KEY_LAST_LONGITUDE = "pref_last_longitude";
	public static final String PREF_KEY_LAST_LATITUDE = "pref_last_latitude";
    public static final String ELNOLIN_FBUSERNAME = "fbUserName";
    public static final String EMPTY = "";

    /**
     * Delegates with EMPTY as the default, so a missing key yields EMPTY rather than null.
     */
    public static String read(final String key, Context context) {
        return read(key, context, EMPTY);
    }

    /**
     * commit() applies the removal synchronously, but its success flag is not passed back to
     * callers.
     */
    public static void remove(String key, Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key).commit();
    }

    /**
     * getString returns defaultString when the key is absent, and it throws ClassCastException if
     * the key holds a non-string value such as a string set.
     */
    public static String read(final String key, Context context, String defaultString) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(key, defaultString);
	}
	
	/**
	 * Stores vkey under key with a blocking commit(); unlike putStringSet, it gives callers no
	 * success flag.
	 */
	public static void write(final String key,final String vkey, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, vkey).commit();
	}

    /**
     * save a string set into the app's shared preferences
     * @param context  this context
     * @param key pref key
     * @param values pref value
     * @return pref save successful or not
     */
    public static boolean putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =settings.edit();
        editor.putStringSet(key, values);
        // commit() writes synchronously on the calling thread, so the returned flag reflects the
        // actual save.
        return editor.commit();
    }

    /**
     * read a string set from the app's shared preferences
     * @param context this context
     * @param key pref key
     * @return the stored set, or null if none
     */
    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getStringSet(key, null);
    }

    /**
     * Returns the caller's set when the key is absent, so passing a non-null set avoids the null
     * result of the two-argument overload.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> set) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getStringSet(key, set);
    }

    public static void setDeveloperLogger(Context context, boolean enble) {
        // Concatenation turns the boolean into the string "true" or "false", which
        // getDeveloperLogger returns as it is.
        SharedPref.write("developer_logger", enble + "", context);
    }

    public static String getDeveloperLogger(Context context) {
        // The "true" default means logging reads as enabled until setDeveloperLogger(context,
        // false) has been called.
        String enble=  SharedPref.read("developer_logger", context, "true");
        // A stored empty string is reported as "false", so callers only ever see a non-empty
        // value.
        if(TextUtils.isEmpty(enble)){
            enble = "false";
        }
        return enble;
    }
}
