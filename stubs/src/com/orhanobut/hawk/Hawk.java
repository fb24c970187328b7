package com.orhanobut.hawk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stand-in for Hawk (the served 2.0.1 lacks remove(String) and needs native Conceal): a key-value
 * store over SharedPreferences, each value kept as its class name and its Gson JSON. The app never
 * calls Hawk.init, so the store opens on the running application's context.
 */
public final class Hawk {
    private static final Gson GSON = new Gson();

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("Hawk2", Context.MODE_PRIVATE);
    }

    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return remove(key);
        }
        // Kept as plain JSON text, unlike Hawk, which encrypts each value.
        return store().edit().putString(key, value.getClass().getName() + "@" + GSON.toJson(value)).commit();
    }

    /** The value stored under the key, or null when there is none. */
    public static <T> T get(String key) {
        String stored = store().getString(key, null);
        if (stored == null) {
            return null;
        }
        int at = stored.indexOf('@');
        try {
            return (T) GSON.fromJson(stored.substring(at + 1), Class.forName(stored.substring(0, at)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean remove(String key) {
        return store().edit().remove(key).commit();
    }
}
