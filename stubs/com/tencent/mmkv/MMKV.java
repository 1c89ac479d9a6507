/*
 * Each call reads from, or commits synchronously to, SharedPreferences named by the id, and every
 * holder of one id shares the same file.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the MMKV key-value store (native, not served here): one named store per holder,
 * kept in Android's SharedPreferences of the context given to {@link #initialize}.
 */
public final class MMKV {

    private static Context context;

    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    public boolean encodeInt(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public boolean encodeLong(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public boolean encodeBool(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean encodeString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean encodeStringSet(String key, Set<String> value) {
        return prefs().edit().putStringSet(key, value).commit();
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A missing key gives an empty set here, whereas MMKV gives null.
     */
    public Set<String> decodeStringSet(String key) {
        return prefs().getStringSet(key, Collections.emptySet());
    }
}
