/*
 * Wraps one named SharedPreferences file for string values. Writes use commit, so save and remove
 * block until the value is on disk.
 */
package com.cytavio.adsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SharedPreferences file of the given name.
 */
public class PrefFile {

    private SharedPreferences mPref;

    public PrefFile(Context context, String name, boolean multiProcess) {
        mPref = context.getSharedPreferences(name,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    public String get(String key) {
        // A missing key gives null.
        return mPref.getString(key, null);
    }

    public void remove(String key) {
        mPref.edit().remove(key).commit();
    }
}
