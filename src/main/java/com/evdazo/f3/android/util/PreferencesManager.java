/*
 * Holds the application's default SharedPreferences, which the constructor looks up once from the
 * given context.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的SharedPreferences
 * */
public class PreferencesManager {

    private SharedPreferences mPreferences;

    public PreferencesManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
