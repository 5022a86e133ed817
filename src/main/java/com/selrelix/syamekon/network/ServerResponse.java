/*
 * Wraps a raw reply: the constructor parses it once into json and sets success. The getters read
 * the "details" entry as a message, a user or a list of users, with readUser shared by the last
 * two. Missing keys give org.json defaults (0, "", false) rather than errors.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server reply {"success":bool, "details":..., "message":text}. A body that is not a JSON object
 * (an array, null) gives an empty object.
 */
public class ServerResponse {

    private final String response;
    /**
     * Starts as an empty object, so json is never null even when parsing fails.
     */
    private JSONObject json = new JSONObject();
    public boolean success;

    public ServerResponse(String response, boolean parse) {
        this.response = response;
        // A null or malformed body throws inside the JSONObject constructor; the catch keeps the
        // empty object, so success ends up false.
        try {
            json = new JSONObject(response);
        } catch (Exception e) {}
        // Set to false when "success" is absent.
        success = json.optBoolean("success");
    }

    public String getResponse() { return response; }

    public JSONObject getJson() { return json; }

    /** "details" read as a message, null without it. */
    public MessageModel getMessageModel() {
        JSONObject d = json.optJSONObject("details");
        if (d == null) return null;
        MessageModel m = new MessageModel();
        m.setMessageId(d.optInt("id"));
        m.setUserId(d.optInt("sender_id"));
        m.setFriendId(d.optInt("receiver_id"));
        m.setMessage(d.optString("message"));
        m.setMessageType(d.optInt("type"));
        m.setDate(d.optString("time"));
        m.setSenderName(d.optString("sender_name"));
        // Only the string "1" marks a group; optString turns a number 1 into "1" as well, so both
        // forms match.
        m.isGroup = "1".equals(d.optString("is_group"));
        m.isPrivateChat = !m.isGroup;
        // chatType follows isGroup: 2 for a group, 1 otherwise.
        m.setChatType(m.isGroup ? 2 : 1);
        return m;
    }

    /** "details" read as a user, null without it. */
    public UserDetail getUserDetail() {
        JSONObject d = json.optJSONObject("details");
        return d == null ? null : readUser(d);
    }

    /** "details" read as a list of users (or groups). */
    public List<UserDetail> getUserList() {
        List<UserDetail> list = new ArrayList<UserDetail>();
        JSONArray a = json.optJSONArray("details");
        // When "details" is missing or is not an array, the list comes back empty.
        for (int i = 0; a != null && i < a.length(); i++) list.add(readUser(a.optJSONObject(i)));
        return list;
    }

    private static UserDetail readUser(JSONObject d) {
        UserDetail u = new UserDetail();
        u.setId(d.optInt("id"));
        u.setName(d.optString("name"));
        u.setStatus(d.optString("status"));
        u.setImage(d.optString("image"));
        u.setPhone(d.optString("phone"));
        u.setPhoneCode(d.optString("phone_code"));
        u.setEmail(d.optString("email"));
        u.setGender(d.optString("gender"));
        u.setDob(d.optString("dob"));
        u.setBloodType(d.optString("blood_type"));
        u.setWork(d.optString("work"));
        u.setLocation(d.optString("location"));
        u.setOnline(d.optInt("online"));
        u.setGroup("1".equals(d.optString("is_group")));
        u.setAdminId(d.optInt("admin_id"));
        return u;
    }
}
