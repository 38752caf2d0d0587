package com.hb.coffee.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hb.coffee.model.Profile;

/**
 * Keeps the logged-in user's Profile in its own SharedPreferences file, stored as JSON.
 */
public class LocalStorage {

    private static final String PREFS_NAME = "local_storage";
    private static final String KEY_USER_INFO = "user_info";

    private static LocalStorage instance = null;
    private SharedPreferences mPreferences;
    private Gson mGson = new Gson();

    private LocalStorage(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The Context of the first call is the one kept.
     */
    public static synchronized LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }
        return instance;
    }

    /**
     * Replaces the stored profile.
     */
    public void insertUserInfo(Profile profile) {
        mPreferences.edit().putString(KEY_USER_INFO, mGson.toJson(profile)).commit();
    }

    /**
     * Returns a new copy of the stored profile each time, so changes to it are not saved. Before
     * anything is stored it returns an empty Profile.
     */
    public Profile getUserInfo() {
        return mGson.fromJson(mPreferences.getString(KEY_USER_INFO, "{}"), Profile.class);
    }
}
