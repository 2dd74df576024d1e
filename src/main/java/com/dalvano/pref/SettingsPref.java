package com.dalvano.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The notification switches (CHAT_NOTIFICATIONS, COMMENT_NOTIFICATIONS, FAVOUR_NOTIFICATIONS), in
 * SharedPreferences. A switch never set is on. The single instance is made by init(Context) when
 * the application starts.
 */
public class SettingsPref {
    private static final String PREF_NAME = "settings_pref";

    private static SettingsPref sSettingsPref;
    private final SharedPreferences mPref;

    private SettingsPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sSettingsPref = new SettingsPref(context.getApplicationContext());
    }

    public static SettingsPref getSettingsPref() {
        return sSettingsPref;
    }

    public boolean getSettingsStatus(String settingCode) {
        return mPref.getBoolean(settingCode, true);
    }

    public void setSettings(String settingCode, boolean on) {
        mPref.edit().putBoolean(settingCode, on).apply();
    }

    public void clear() {
        mPref.edit().clear().apply();
    }
}
