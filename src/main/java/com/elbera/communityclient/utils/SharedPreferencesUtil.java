/*
 * Wraps one app-private preferences file that all three methods share. A key must be read with a
 * default of the type it was saved as. The preferences throw ClassCastException when the stored
 * type differs, for example an int read back with a String default.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in one preferences file: a value is stored by its own type and read back by the
 * type of the default that is passed in.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "community_client";

    public static void saveData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Strings, null and any other type, such as Double, land here and are saved as text. A
            // null value removes the key.
            editor.putString(key, data == null ? null : data.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getData(Context context, String key, T defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else {
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        // The cast is unchecked: the result has the class of the default, or is a String from the
        // text branch.
        return (T) value;
    }

    /**
     * 清除所有保存的数据（退出登录时）
     */
    public static void cleanData(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
