/*
 * Reads and writes the signed-in user's profile fields in one private preference file named
 * user_detail, one key per field. getUserDetail fills every field, using 0 or an empty string for
 * a missing key. saveUserDetail writes all fields in one synchronous commit, so a read right after
 * it sees the new values. Group flag, admin id and group fields are not stored.
 */
package com.selrelix.syamekon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrelix.syamekon.models.UserDetail;

/**
 * The signed-in user, kept in one preference file. Before registration it holds no id.
 */
public class UserDetailStore {

    private final SharedPreferences prefs;

    public UserDetailStore(Context context) {
        prefs = context.getSharedPreferences("user_detail", 0);
    }

    /** True once a user id has been stored (by registration). */
    public boolean isRegistered() {
        // Id 0 means not registered, so a real user id must never be 0.
        return prefs.getInt("id", 0) != 0;
    }

    /** The stored user; an empty one (id 0) before registration. */
    public UserDetail getUserDetail() {
        UserDetail user = new UserDetail();
        user.setId(prefs.getInt("id", 0));
        user.setName(prefs.getString("name", ""));
        user.setStatus(prefs.getString("status", ""));
        user.setImage(prefs.getString("image", ""));
        user.setPhone(prefs.getString("phone", ""));
        user.setPhoneCode(prefs.getString("phone_code", ""));
        user.setEmail(prefs.getString("email", ""));
        user.setGender(prefs.getString("gender", ""));
        user.setDob(prefs.getString("dob", ""));
        user.setBloodType(prefs.getString("blood_type", ""));
        user.setWork(prefs.getString("work", ""));
        user.setLocation(prefs.getString("location", ""));
        return user;
    }

    public void saveUserDetail(UserDetail user) {
        // commit writes synchronously and blocks the calling thread; the blood type is saved from
        // getBloodGroup and read back through setBloodType.
        prefs.edit().putInt("id", user.getId()).putString("name", user.getName()).putString("status", user.getStatus())
                .putString("image", user.getImage()).putString("phone", user.getPhone())
                .putString("phone_code", user.getPhoneCode()).putString("email", user.getEmail())
                .putString("gender", user.getGender()).putString("dob", user.getDob())
                .putString("blood_type", user.getBloodGroup()).putString("work", user.getWork())
                .putString("location", user.getLocation()).commit();
    }
}
