package com.dalvano.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvano.http.result.HttpResultRegister;

/**
 * The signed-in user's data and the sync timestamps, in SharedPreferences. The single instance is
 * made by init(Context) when the application starts.
 */
public class UserPref {
    private static final String PREF_NAME = "user_pref";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String TS_PREFIX = "ts_";

    private static UserPref sUserPref;
    private final SharedPreferences mPref;

    private UserPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sUserPref = new UserPref(context.getApplicationContext());
    }

    public static UserPref getUserPref() {
        return sUserPref;
    }

    /**
     * The signed-in uid, or -1 when nobody is signed in.
     */
    public int getUid() {
        return mPref.getInt(KEY_USER_ID, -1);
    }

    /**
     * The IM token, or "" before one has arrived.
     */
    public String getImToken() {
        return mPref.getString(KEY_IM_TOKEN, "");
    }

    /**
     * 0 when the key is unset.
     */
    public int getUserInfoInt(String key) {
        return mPref.getInt(key, 0);
    }

    public void setUserInfo(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void setUserInfo(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public long getUpdateTimestamp(String key) {
        return mPref.getLong(TS_PREFIX + key, 0L);
    }

    public void setUpdateTimestamp(String key, long ts) {
        mPref.edit().putLong(TS_PREFIX + key, ts).apply();
    }

    /**
     * Keeps the uid the sign-in answered.
     */
    public void updateToPref(HttpResultRegister.RegisterUser user) {
        mPref.edit().putInt(KEY_USER_ID, user.getUid()).apply();
    }

    /**
     * Forgets the user: uid, IM token and the sync timestamps.
     */
    public void clear() {
        mPref.edit().clear().apply();
    }

    public static String getGenderStr(int gender) {
        return gender == 1 ? "男" : "女";
    }
}
