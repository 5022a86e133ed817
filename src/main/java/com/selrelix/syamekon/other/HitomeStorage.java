/*
 * Key-value string store backed by one private preferences file, offering save, remove, presence
 * test and lookup by key. Each call reloads the file into a static field before use, and the write
 * methods set that field back to null afterwards, so no separate load step is needed.
 */
package com.selrelix.syamekon.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class HitomeStorage {

    private static SharedPreferences prefs = null;

    public static void loadPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("Hitome_Storage_070611919737098528", 0);
    }

    public static void removeValue(Context context, String key) {
        Map<String, String> strings = new HashMap<>();
        loadPrefs(context);
        // The whole file is copied into a map first. Every value is cast to String, so a
        // non-string entry throws ClassCastException.
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Removal happens only when the key exists, so removing an absent key writes nothing and
        // leaves the field loaded.
        if (strings.containsKey(key)) {
            loadPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
            prefs = null;
        }
    }

    public static void saveValue(Context context, String name, String value) {
        loadPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
        prefs = null;
    }

    public static Boolean hasKey(Context context, String name) {
        Map<String, String> strings = new HashMap<>();
        loadPrefs(context);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Uses the same full copy as getValue, so the cost grows with the number of stored keys.
        return strings.containsKey(name);
    }

    public static String getValue(Context context, String name) {
        Map<String, String> strings = new HashMap<>();
        loadPrefs(context);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Returns null when the key is absent.
        return strings.get(name);
    }
}
