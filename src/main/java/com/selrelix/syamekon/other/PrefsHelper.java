/*
 * Utility over preferences files chosen by name. The name argument picks the file, and inside it
 * values are stored either under that same name or under the fixed key "msg". Each method reloads
 * the shared static field before use, and the writers set it to null afterwards. getMessage also
 * reads the user's stored profile, so it depends on UserDetailStore.
 */
package com.selrelix.syamekon.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.UserDetailStore;

import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

    private static SharedPreferences prefs = null;

    public static void loadPrefs(Context context, String name) {
        // Opens or creates the private file with this name; mode 0 is private.
        prefs = context.getSharedPreferences(name, 0);
    }

    public static void saveValue(Context context, String name, String value) {
        loadPrefs(context, name);
        SharedPreferences.Editor editor = prefs.edit();
        // The key equals the file name, so hasKey(context, name) detects this value.
        editor.putString(name, value);
        editor.commit();
        prefs = null;
    }

    public static void clearPrefs(Context context, String name) {
        loadPrefs(context, name);
        SharedPreferences.Editor editor = prefs.edit();
        // Empties the whole named file, removing both its "msg" entry and its same-named key.
        editor.clear();
        editor.commit();
        prefs = null;
    }

    public static void saveMessage(Context context, String name, String value) {
        loadPrefs(context, name);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("msg", value);
        editor.commit();
        prefs = null;
    }

    public static Boolean hasKey(Context context, String name) {
        Map<String, String> strings = new HashMap<>();
        loadPrefs(context, name);
        // All values are cast to String, so a file holding any other type throws here.
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        return strings.containsKey(name);
    }

    public static Boolean hasMessage(Context context, String name) {
        Map<String, String> strings = new HashMap<>();
        loadPrefs(context, name);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        return strings.containsKey("msg");
    }

    public static String getMessage(Context context, String name) {
        Map<String, String> strings = new HashMap<>();
        UserDetailStore detailStore = new UserDetailStore(context);
        // The profile is loaded before the file. If the profile or its gender is null, the gender
        // check below throws.
        UserDetail userDetail = detailStore.getUserDetail();
        loadPrefs(context, name);
        for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Null if no "msg" was saved, before the gender rule below is applied.
        String message = strings.get("msg");
        // Female users always get "5" instead of the stored value
        if (userDetail.getGender().equals("女性") || userDetail.getGender().equals("Female")) {
            message = "5";
        }
        return message;
    }
}
