/*
 * Wraps one named private SharedPreferences file. Each call fetches the file through the Context
 * it is given, so an instance keeps only the file name.
 */
package com.example.achc.achcapp.utils;

import android.content.Context;

/**
 * Reads and writes strings in the preferences file of one name.
 */
public class SharedPfUtils {
    private final String name;

    private SharedPfUtils(String name) {
        this.name = name;
    }

    public static SharedPfUtils getPreferencesUtils(String name) {
        return new SharedPfUtils(name);
    }

    /** The saved value, or "" when there is none. */
    public String getString(Context context, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value in memory.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
