/*
 * Wraps one SQLiteOpenHelper held in a static field, with seven tables, and maps rows to
 * MessageModel, UserDetail and StickerModel objects. Every method gets the writable database on
 * demand through db(), so callers need no setup; open() only opens the database early and sets the
 * flag that isOpen() reports. Users and groups share the users table, keyed by id plus an is_group
 * flag, so a user and a group may have the same id. last_message_id there holds the local _id of a
 * message row. List methods close their cursors themselves, but getMessages hands an open cursor
 * to the caller, who must close it.
 */
package com.selrelix.syamekon.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.models.StickerModel;
import com.selrelix.syamekon.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: messages, chat partners (users and groups, with their last message),
 * contact-sync friends, group members, blocked users, statuses and stickers. All stores share one
 * database that stays open, so close() only ends this store's use of it and cursors handed out
 * stay usable. Every method works whether open() was called or not.
 */
public class BlockedUserStore {

    /**
     * Columns shared by users, friends and group_members, so values() and readUsers serve all
     * three tables; each table appends its own keys.
     */
    private static final String USER_COLUMNS = "user_id INTEGER, is_group INTEGER, name TEXT, status TEXT, image TEXT,"
            + " phone TEXT, phone_code TEXT, email TEXT, gender TEXT, dob TEXT, blood_type TEXT, work TEXT,"
            + " location TEXT, admin_id INTEGER";
    /**
     * The same columns by name only, so both halves of the UNION in getUserList line up column for
     * column.
     */
    private static final String USER_NAMES = "user_id, is_group, name, status, image, phone, phone_code, email, gender,"
            + " dob, blood_type, work, location, admin_id";
    /**
     * One helper for the process, set under the class lock; it is rebuilt only when a store is
     * made with a different application context.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    /**
     * The helper this instance was built with; it is kept even if the static one is later
     * replaced.
     */
    private final SQLiteOpenHelper own;
    /**
     * Only read by isOpen(); no method checks it before using the database.
     */
    private boolean open;

    public BlockedUserStore(Context context) {
        synchronized (BlockedUserStore.class) {
            // Application contexts are compared by identity, so stores made from different
            // activities of one app reuse the same helper.
            if (helper == null || helperContext != context.getApplicationContext()) {
                helperContext = context.getApplicationContext();
                // Version 1 with an empty onUpgrade: onCreate runs only when the database file is
                // first created, so a change to these tables never reaches an existing database.
                helper = new SQLiteOpenHelper(helperContext, "syamekon.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // _id is the local AUTOINCREMENT key; message_id is the server number, and
                        // insertMessage never matches a row whose message_id is 0.
                        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER,"
                                + " user_id INTEGER, friend_id INTEGER, message TEXT, message_type INTEGER,"
                                + " status INTEGER, chat_type INTEGER, time TEXT)");
                        // The composite key lets a user and a group share an id. last_message_id
                        // stays NULL until updateUserMessage sets it, and until then getChatUsers
                        // leaves the row out.
                        db.execSQL("CREATE TABLE users (" + USER_COLUMNS + ", last_message_id INTEGER,"
                                + " PRIMARY KEY (user_id, is_group))");
                        db.execSQL("CREATE TABLE friends (" + USER_COLUMNS + ", PRIMARY KEY (user_id))");
                        // One row per group and user, so the same person can appear in several
                        // groups.
                        db.execSQL("CREATE TABLE group_members (" + USER_COLUMNS + ", group_id INTEGER,"
                                + " is_admin INTEGER, PRIMARY KEY (group_id, user_id))");
                        db.execSQL("CREATE TABLE blocked_users (user_id INTEGER PRIMARY KEY)");
                        // UNIQUE on status is what lets addStatus ignore a repeated text.
                        db.execSQL("CREATE TABLE statuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT UNIQUE)");
                        // name is the key, built by insertSticker from image and ext.
                        db.execSQL("CREATE TABLE stickers (name TEXT PRIMARY KEY, sticker_id TEXT, image TEXT, ext TEXT,"
                                + " category TEXT, timestamp TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
                };
            }
            own = helper;
        }
    }

    /**
     * The helper keeps the database open after the first call, so each later call returns that
     * same database.
     */
    private SQLiteDatabase db() {
        return own.getWritableDatabase();
    }

    /**
     * Opens now, so any create error shows here rather than at the first query.
     */
    public void open() { db(); open = true; }
    public boolean isOpen() { return open; }
    public void close() { open = false; }

    /**
     * Turns values into SQL argument strings with String.valueOf: the int 5 becomes "5", and a
     * null becomes "null".
     */
    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
        return a;
    }

    /* ---- messages ---- */

    /** Stores the message and returns its local id; a server message already stored is updated. */
    public int insertMessage(MessageModel m) {
        ContentValues v = new ContentValues();
        v.put("message_id", m.getMessageId());
        v.put("user_id", m.getUserId());
        v.put("friend_id", m.getFriendId());
        v.put("message", m.getMessage());
        v.put("message_type", m.getMessageType());
        v.put("status", m.getStatus());
        v.put("chat_type", m.getChatType());
        v.put("time", m.getDate());
        // Looks for a stored row with the same server id and chat type. Example: a message with
        // message_id 42 in chat type 1, saved twice, updates the first row and returns its _id
        // both times. With message_id 0 nothing matches, so such messages are always inserted as
        // new rows.
        Cursor c = db().rawQuery("SELECT _id FROM messages WHERE message_id = ? AND message_id <> 0 AND chat_type = ?",
                args(m.getMessageId(), m.getChatType()));
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        // insert returns the new row id as a long, cast to int here; it is -1 when the insert
        // fails.
        if (id != 0) db().update("messages", v, "_id = ?", args(id));
        else id = (int) db().insert("messages", null, v);
        return id;
    }

    /** Removes the local copy (by local id). */
    public void removeMessage(MessageModel m) {
        // Deletes by the local _id, so the model must carry the id that insertMessage returned.
        db().delete("messages", "_id = ?", args(m.getId()));
    }

    /**
     * The messages of one chat, oldest first: chatType 2 the group friendId, else the two users.
     * display_name is the sender's name from the group members, the users or the friends.
     */
    public Cursor getMessages(int userId, int friendId, int chatType) {
        // COALESCE takes the first non-null name: the member row for this group, then a user row
        // (not a group), then a friend row; display_name is null when none exists.
        String select = "SELECT m.*, COALESCE((SELECT g.name FROM group_members g WHERE g.group_id = m.friend_id"
                + " AND g.user_id = m.user_id), (SELECT u.name FROM users u WHERE u.user_id = m.user_id"
                + " AND u.is_group = 0), (SELECT f.name FROM friends f WHERE f.user_id = m.user_id)) AS display_name"
                + " FROM messages m WHERE ";
        // A group chat matches on the group id alone, so messages from every member come back.
        if (chatType == 2) return db().rawQuery(select + "m.chat_type = 2 AND m.friend_id = ? ORDER BY m._id", args(friendId));
        // Both directions match: userId 1 and friendId 2 return messages from 1 to 2 and from 2 to
        // 1, and group messages are excluded.
        return db().rawQuery(select + "m.chat_type <> 2 AND (m.user_id = ? AND m.friend_id = ? OR m.user_id = ?"
                + " AND m.friend_id = ?) ORDER BY m._id", args(userId, friendId, friendId, userId));
    }

    /* ---- users: chat partners and groups ---- */

    private static ContentValues values(UserDetail u) {
        // Only the shared user columns are set, never last_message_id, which is why an update
        // through insertUser keeps a chat's last message.
        ContentValues v = new ContentValues();
        v.put("user_id", u.getId());
        v.put("is_group", u.isGroup() ? 1 : 0);
        v.put("name", u.getName());
        v.put("status", u.getStatus());
        v.put("image", u.getImage());
        v.put("phone", u.getPhone());
        v.put("phone_code", u.getPhoneCode());
        v.put("email", u.getEmail());
        v.put("gender", u.getGender());
        v.put("dob", u.getDob());
        v.put("blood_type", u.getBloodGroup());
        v.put("work", u.getWork());
        v.put("location", u.getLocation());
        v.put("admin_id", u.getAdminId());
        return v;
    }

    /**
     * Reads by column name, so any query that selects the shared user columns works, the UNION in
     * getUserList included; the cursor is closed once the rows are read.
     */
    private static List<UserDetail> readUsers(Cursor c) {
        List<UserDetail> list = new ArrayList<UserDetail>();
        while (c.moveToNext()) {
            UserDetail u = new UserDetail();
            u.setId(c.getInt(c.getColumnIndex("user_id")));
            // Only the value 1 counts as a group.
            u.setGroup(c.getInt(c.getColumnIndex("is_group")) == 1);
            u.setName(c.getString(c.getColumnIndex("name")));
            u.setStatus(c.getString(c.getColumnIndex("status")));
            u.setImage(c.getString(c.getColumnIndex("image")));
            u.setPhone(c.getString(c.getColumnIndex("phone")));
            u.setPhoneCode(c.getString(c.getColumnIndex("phone_code")));
            u.setEmail(c.getString(c.getColumnIndex("email")));
            u.setGender(c.getString(c.getColumnIndex("gender")));
            u.setDob(c.getString(c.getColumnIndex("dob")));
            u.setBloodType(c.getString(c.getColumnIndex("blood_type")));
            u.setWork(c.getString(c.getColumnIndex("work")));
            u.setLocation(c.getString(c.getColumnIndex("location")));
            u.setAdminId(c.getInt(c.getColumnIndex("admin_id")));
            list.add(u);
        }
        c.close();
        return list;
    }

    /** Adds the user (or group) or updates its details; its last message stays. */
    public void insertUser(UserDetail u) {
        ContentValues v = values(u);
        // Updating first keeps last_message_id; the insert runs only when no row has this id and
        // group flag.
        if (db().update("users", v, "user_id = ? AND is_group = ?", args(u.getId(), u.isGroup() ? 1 : 0)) == 0)
            db().insert("users", null, v);
    }

    public void insertGroup(UserDetail group) {
        // Sets the flag on the passed object itself, so the caller's model changes too.
        group.setGroup(true);
        insertUser(group);
    }

    /** Forgets a group the user has left, so it no longer shows among the chats. */
    public void deleteGroup(int groupId) {
        // Only the users row goes; the group's messages and group_members rows stay.
        db().delete("users", "user_id = ? AND is_group = 1", args(groupId));
    }

    /** The user (not group) with this id, or null. */
    public UserDetail getUser(int id) {
        List<UserDetail> list = readUsers(db().rawQuery("SELECT * FROM users WHERE user_id = ? AND is_group = 0", args(id)));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The users (no groups) to pick group members from: chat partners and contact-sync friends. */
    public List<UserDetail> getUserList() {
        // NOT IN drops friends already stored as users, so each id appears once and the users row
        // wins; ORDER BY name sorts the combined result.
        return readUsers(db().rawQuery("SELECT " + USER_NAMES + " FROM users WHERE is_group = 0 UNION ALL SELECT "
                + USER_NAMES + " FROM friends WHERE user_id NOT IN (SELECT user_id FROM users WHERE is_group = 0)"
                + " ORDER BY name", null));
    }

    /**
     * Marks localMessageId as the last message of the chat partner (a group for a group message).
     * Returns the number of rows changed: 1, or 0 when the partner is not stored.
     */
    public int updateUserMessage(int localMessageId, int userId) {
        ContentValues v = new ContentValues();
        v.put("last_message_id", localMessageId);
        // The subquery gives 1 for a group message (chat_type 2) and 0 otherwise, which picks the
        // group or the user row with this id. If localMessageId is not in messages, it gives NULL
        // and no row matches.
        return db().update("users", v, "user_id = ? AND is_group = (SELECT chat_type = 2 FROM messages WHERE _id = ?)",
                args(userId, localMessageId));
    }

    /** Chat partners and groups with a last message, newest first. */
    public List<UserDetail> getChatUsers() {
        // Newest first holds because AUTOINCREMENT ids only grow, so a later message has a larger
        // _id.
        return readUsers(db().rawQuery("SELECT * FROM users WHERE last_message_id IS NOT NULL ORDER BY last_message_id DESC", null));
    }

    /* ---- friends (contact sync) ---- */

    public void insertFriend(UserDetail u) {
        // CONFLICT_REPLACE overwrites the whole row of an existing user_id.
        db().insertWithOnConflict("friends", null, values(u), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<UserDetail> getFriends() {
        return readUsers(db().rawQuery("SELECT * FROM friends ORDER BY name", null));
    }

    /* ---- group members ---- */

    public void insertGroupMember(UserDetail member) {
        ContentValues v = values(member);
        v.put("group_id", member.getGroupId());
        v.put("is_admin", member.isAdmin() ? 1 : 0);
        // Replacing on (group_id, user_id) updates a member's details and admin flag in place.
        db().insertWithOnConflict("group_members", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteGroupMembers(int groupId) {
        db().delete("group_members", "group_id = ?", args(groupId));
    }

    /* ---- blocked users ---- */

    public boolean isBlocked(int userId) {
        Cursor c = db().rawQuery("SELECT user_id FROM blocked_users WHERE user_id = ?", args(userId));
        // Any row at all means blocked; its value is not read.
        boolean blocked = c.moveToFirst();
        c.close();
        return blocked;
    }

    public void insertBlockedUser(int userId) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        // Ignoring the conflict makes blocking an already blocked user do nothing.
        db().insertWithOnConflict("blocked_users", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeBlockedUser(int userId) {
        db().delete("blocked_users", "user_id = ?", args(userId));
    }

    /* ---- statuses ---- */

    public void addStatus(String status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        // A status already stored is ignored, so it keeps its first place in the getStatuses
        // order.
        db().insertWithOnConflict("statuses", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<String> getStatuses() {
        List<String> list = new ArrayList<String>();
        // Ordering by _id lists statuses in the order they were first added.
        Cursor c = db().rawQuery("SELECT status FROM statuses ORDER BY _id", null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    /* ---- stickers (key: image + ext) ---- */

    public void insertSticker(StickerModel s) {
        ContentValues v = new ContentValues();
        // image and ext are joined with no separator: image "a" and ext "b" give the key "ab", and
        // getSticker must be passed that joined name.
        v.put("name", s.getImage() + s.getExt());
        v.put("sticker_id", s.getId());
        v.put("image", s.getImage());
        v.put("ext", s.getExt());
        v.put("category", s.getCategory());
        v.put("timestamp", s.getTimestamp());
        db().insertWithOnConflict("stickers", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public StickerModel getSticker(String name) {
        Cursor c = db().rawQuery("SELECT sticker_id, image, ext, category, timestamp FROM stickers WHERE name = ?", args(name));
        // Stays null when no sticker has this name.
        StickerModel s = null;
        if (c.moveToFirst()) {
            s = new StickerModel();
            s.setId(c.getString(0));
            s.setImage(c.getString(1));
            s.setExt(c.getString(2));
            s.setCategory(c.getString(3));
            s.setTimestamp(c.getString(4));
        }
        c.close();
        return s;
    }
}
